package ssin.axis2.xmlclient;

/**
 * Holds no members; it only reserves the name in this package.
 */
public class Axis2CallXMLInOut {
}
