/*
 * Parses an XML document with dom4j from a string, stream or file and answers queries written as a
 * path using "->" between steps, with an optional ":name" suffix. A constructor that fails to
 * parse leaves document null, which isValid reports and getValues turns into a null result.
 * getValues converts the path to XPath, selects from the root element, and returns each match's
 * text, its XML, its attributes in a brace form, or one named attribute. The last path and its
 * selected nodes are kept in the instance, so repeating a path reuses the earlier selection.
 */
package ssin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class MyXMLParser {	
	private Document document = null;
	/**
	 * Nodes selected for prePathDef, reused while the same path is queried again.
	 */
	private List<Element> preElmList = null;
	/**
	 * Starting value only; together with the null list it forces the first query to run
	 * selectNodes.
	 */
	private String prePathDef = "NULL";
	
	// reader that does not resolve external entities or external DTDs
	private static SAXReader createReader(){
		// If a feature is rejected, the error is logged and the later setFeature calls are
		// skipped, but the reader is still returned.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			Log.error(e, MyXMLParser.class);
		}
		return reader;
	}
	
    public MyXMLParser( String xmlString ){
    	try {
			document = createReader().read(new StringReader(xmlString));
		} catch (DocumentException e) {
			Log.error(e, this.getClass());
			document = null;
		}
    }
	
    public MyXMLParser( InputStream is ){
    	try{
    		SAXReader reader = createReader();
            // The stream is decoded as UTF-8 and closed here once parsed.
            document = reader.read(is,"utf-8");
            is.close();
    	}catch(Exception e ){
			Log.error(e, this.getClass());
			document = null;
		}
    }
    
	public MyXMLParser( File file ){
		try {
			FileInputStream fis = new FileInputStream(file);
			SAXReader reader = createReader();
            document = reader.read(fis,"utf-8");
            fis.close();
		} catch (Exception e) {
			Log.error(e, this.getClass());
			document = null;
		}
	}
	
	public boolean isValid(){
		return (document != null);
	}
	
	/**
	 * Builds text such as {id:7,name:a} for attributes id="7" and name="a"; names and values are
	 * written without quotes or escaping.
	 */
	private String getAllAttiValueInJson(Element ele){
		List<Attribute> attributes = ele.attributes();
		if( attributes == null || attributes.size() == 0 ){
			return "{}";
		}
		String jsonString = "{";
		for(int i=0; i<attributes.size(); i++){
			if( i > 0 ){
				jsonString = jsonString + ",";
			}
			Attribute attri = attributes.get(i);
			jsonString = jsonString + attri.getName() + ":" + attri.getValue();
		}
		jsonString = jsonString + "}";
		return jsonString;
	}
	
	public String[] getValues( String myPathDef ){
		if( !isValid() ){
			return null;
		}
		try{
			Element root = document.getRootElement();
			String newPathDef = myPathDef;
			boolean isText = true;
			String attriName = null;
			// The colon must come after position 0: "a->b:type" splits into path "a->b" and
			// attribute "type", while a leading colon leaves the whole string as a text query.
			int indexOfColon = myPathDef.indexOf(':');
			if( indexOfColon > 0){
				isText = false;
				attriName = myPathDef.substring(indexOfColon+1);				
				newPathDef = myPathDef.substring(0, indexOfColon);
			}
			// "a->b" becomes "a/b", a relative XPath evaluated from the root, so the first step
			// names a child of the root element.
			newPathDef = ReplaceSomeThing.Replace(newPathDef,"->","/");
			// The cache is keyed on the converted path, so "a->b:x" and "a->b:y" share one
			// selection.
			if( !newPathDef.equals(prePathDef) || preElmList == null ){
				preElmList = root.selectNodes(newPathDef);
				prePathDef = newPathDef;
			}
			List<Element> elements = preElmList;
			
			if( elements == null || elements.size() == 0 ){
				return null;
			}
			
			String[] valuesArray = new String[elements.size()];
			for(int i=0;i<valuesArray.length;i++){
				Element ele = elements.get(i);
				if( isText ){
					valuesArray[i] = ele.getText();
				}else{
					// "all" returns each element serialized as XML, "alljson" its attributes via
					// getAllAttiValueInJson, and any other name that attribute's value, null where
					// the element lacks it.
					if( attriName.equalsIgnoreCase("all") ){
						valuesArray[i] = ele.asXML();
					}else if( attriName.equalsIgnoreCase("alljson") ){						
						valuesArray[i] = getAllAttiValueInJson(ele);
					}else{
						valuesArray[i] = ele.attributeValue(attriName);
					}
				}
			}
			return valuesArray;
		}catch(Exception e){
			Log.error(e, this.getClass());
			return null;
		}
	}
	
	/**
	 * Gives the first match only, or null when getValues finds nothing or fails.
	 */
	public String getValue( String myPathDef ){
		String[] valuesArray = getValues( myPathDef );
		if( valuesArray == null ){
			return null;
		}
		return valuesArray[0];
	}
	
	public static void main(String[] args){
		MyXMLParser xmlParser = new MyXMLParser(new File("C:\\Downloads\\server.xml"));
		String value = xmlParser.getValue("GlobalNamingResources->Environment:type");
		System.out.println(value);
		value = xmlParser.getValue("GlobalNamingResources->Environment:name");
		System.out.println(value);
		value = xmlParser.getValue("GlobalNamingResources->Environment:value");
		System.out.println(value);
	}


}
