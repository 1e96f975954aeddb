/*
 * Loads images and icons from the classpath, under "/resources/icons/" by default or under a given
 * base path. getImage returns null on a read error, while getImageIcon builds the icon straight
 * from the resource URL.
 */
package ssin.swing;

import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageUtil {
	private static String BASEPATH = "/resources/icons/";

	public static Image getImage(String imgname) {
		try {
			return ImageIO.read(ImageUtil.class.getResource(BASEPATH + imgname));
		} catch (IOException e) {
			return null;
		}
	}

	public static ImageIcon getImageIcon(String imgname) {
		return new ImageIcon(ImageUtil.class.getResource(BASEPATH + imgname));
	}

	public static Image getImage(String imgname, String basepath) {
		try {
			return ImageIO.read(ImageUtil.class.getResource(basepath + imgname));
		} catch (IOException e) {
			return null;
		}
	}
}
