/*
 * Builds text, usually XML, as bytes in memory. Each append encodes its string with codingName
 * (utf-8 by default, the platform default when null or empty) and adds it to one growing buffer.
 * getBytes and getString read that buffer back, and reset empties it for reuse.
 */
package ssin.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SsinXMLStrGnr {
	private ByteArrayOutputStream baos;
	private String codingName="utf-8";

	public String getCodingName() {
		return codingName;
	}

	public void setCodingName(String codingName) {
		this.codingName = codingName;
	}

	public SsinXMLStrGnr() {
		super();
		baos=new ByteArrayOutputStream();
	}
	
	public void reset()
	{
		baos.reset();
	}
	
	public void close()
	{
		try {
			baos.reset();
			baos.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void append(String str)
	{
		try {
			if(codingName==null||codingName.equals("")) 
			{
				baos.write(str.getBytes());
			}
			else
			{
				baos.write(str.getBytes(codingName));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void newLine()
	{
		append("\n");
	}
	
	public void appendLine(String str)
	{
		append(str);
		newLine();
	}
	
	public byte[] getBytes()
	{
		return baos.toByteArray();
	}
	
	public String getString()
	{
		// Decodes with the platform default charset, not with codingName.
		return new String(getBytes());
	}
	
	public void appendXMLHead()
	{
		append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	}
	
	public void appendXMLHeadLine()
	{
		append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		newLine();
	}
	
	public static byte[] getValidXMLArray(byte[] oriArray,String xmlEndTag)
	{
		String oriString=new String(oriArray);
		System.out.println(oriString);
		int index=oriString.indexOf(xmlEndTag);
		System.out.println(index);
		// Null when xmlEndTag does not occur. Otherwise the bytes up to the tag's last byte.
		if(index<0) return null;
		// Re-encodes the prefix ending with the tag to get its byte length; for <r>x</r> and tag
		// </r>, index 4 gives 8 bytes, so the last index is 7.
		int end=oriString.substring(0,index+xmlEndTag.length()).getBytes().length;
		byte[] array=MyConverter.gnrNewArray(oriArray,0,end-1);
		return array;
	}
	
}
