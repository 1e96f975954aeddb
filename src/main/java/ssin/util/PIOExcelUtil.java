/*
 * Static helpers over Apache POI's HSSF classes for .xls workbooks: opening and creating workbooks
 * and sheets, laying out a grid of rows and cells, styling single cells, reading and writing cell
 * values by index, and saving to disk. The class's own small constants for colour and border are
 * mapped to POI values inside the style methods. setCellFont, setCellAlignCenter, setCellBorder
 * and the Date setCellValue each create a new cell style and put it on the cell, so a cell keeps
 * only the last of these applied. The index accessors check bounds against physical row and cell
 * counts, so they expect a gap-free grid starting at index 0, as initSheet builds.
 */
package ssin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class PIOExcelUtil {
	/**
	 * Only Color_Red and Color_blue are handled by the colour switches; any other value leaves the
	 * colour at POI's default.
	 */
	public static final short Color_Red = 1;
	public static final short Color_blue = 2;
	
	/**
	 * A border size other than these three leaves the new style without borders.
	 */
	public static final short Border_Thin = 1;
	public static final short Border_Medium = 2;
	public static final short Border_Thick = 3;
	
	public static final short DateFromt_Date = 1;
	public static final short DateFromt_Date_cn = 2;
	public static final short DateFromt_Datetime = 3;
	public static final short DateFromt_Datetime_cn = 4;
	
	/**
	 * Converts a width in characters to POI column units of 1/256 character: 10 gives 10 * 261.694
	 * * 1.045 ≈ 2734.7, truncated to 2734. Widths above about 119 characters exceed the short
	 * range when cast.
	 */
	public static short getColumnWidth(float i){
		float t = (float)(i * 261.694 * 1.045);
		short s = (short)t;		
		return s;
	}
	
	/**
	 * Points to 1/20-point units: a height of 15 gives 300.
	 */
	public static short getRowHeight(double i){
		double t = i * 20;
		return (short)t;
	}
	
	/**
	 * Points to the 1/20-point units setFontHeight expects: 12 gives 240.
	 */
	public static short getFontSize(int i){
		short t = (short)(i * 20);
		return t;
	}
	
	public static void encodingUtf16(HSSFCell cell){
		
	}
	
	/**
	 * @param fontSize in points, we will * 20
	 */
	public static void setCellFont(HSSFWorkbook workbook, HSSFCell cell, boolean isBold, int fontSize, short colorIndex){
		HSSFCellStyle style = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		if( isBold ){
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		}
		// A size of 0 or less keeps the new font's default height.
		if( fontSize > 0 ){
			font.setFontHeight((short)getFontSize(fontSize));
		}
		switch( colorIndex ){
			case Color_Red:
				font.setColor(HSSFFont.COLOR_RED);
				break;
			case Color_blue:
				font.setColor(HSSFColor.BLUE.index);
				break;
		}
		// The new style replaces whatever style the cell had, so font, alignment and border set by
		// separate calls do not combine.
		style.setFont(font);
		cell.setCellStyle(style);
	}
	
	public static void setCellAlignCenter(HSSFWorkbook workbook, HSSFCell cell){
		HSSFCellStyle style = workbook.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		cell.setCellStyle(style);
	}
	
	public static void setCellBorder(HSSFWorkbook workbook,HSSFCell cell, short borderSize, short colorIndex){
		HSSFCellStyle style = workbook.createCellStyle();
		switch( borderSize ){
			case Border_Thin:
				style.setBorderTop(HSSFCellStyle.BORDER_THIN);
				style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
				style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
				style.setBorderRight(HSSFCellStyle.BORDER_THIN);
				break;
			case Border_Medium:
				style.setBorderTop(HSSFCellStyle.BORDER_MEDIUM);
				style.setBorderBottom(HSSFCellStyle.BORDER_MEDIUM);
				style.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
				style.setBorderRight(HSSFCellStyle.BORDER_MEDIUM);
				break;
			case Border_Thick:
				style.setBorderTop(HSSFCellStyle.BORDER_THICK);
				style.setBorderBottom(HSSFCellStyle.BORDER_THICK);
				style.setBorderLeft(HSSFCellStyle.BORDER_THICK);
				style.setBorderRight(HSSFCellStyle.BORDER_THICK);
				break;
		}
		switch( colorIndex ){
			case Color_Red:
				style.setTopBorderColor(HSSFFont.COLOR_RED);
				style.setBottomBorderColor(HSSFFont.COLOR_RED);
				style.setLeftBorderColor(HSSFFont.COLOR_RED);
				style.setRightBorderColor(HSSFFont.COLOR_RED);
				break;
			case Color_blue:
				style.setTopBorderColor(HSSFColor.BLUE.index);
				style.setBottomBorderColor(HSSFColor.BLUE.index);
				style.setLeftBorderColor(HSSFColor.BLUE.index);
				style.setRightBorderColor(HSSFColor.BLUE.index);
				break;
		}
		
		cell.setCellStyle(style);
	}
	
	/**
	 * 合并单元格，并且居中，在sheet创建完成后立刻使用！
	 */
	public static void mergeToCenter(HSSFWorkbook workbook,HSSFSheet sheet,int rowFrom,int colFrom,int rowTo,int colTo){
		// Only the top-left cell gets the centred style because the merged region displays that
		// cell's content; the row and cell must already exist, as after initSheet, or getRow and
		// getCell return null.
		HSSFRow row = sheet.getRow(rowFrom);
		HSSFCell cell = row.getCell((short)colFrom);
		setCellAlignCenter(workbook,cell);
		// Region takes the corners as first row, first column, last row, last column, all
		// inclusive.
		sheet.addMergedRegion(new Region(rowFrom,(short)colFrom,rowTo,(short)colTo));
	}
	
	public static void setRowHeight(HSSFRow row,double height){
		row.setHeight(getRowHeight(height));
	}
	
	/**
	 * @param width : 单位是“个”，即列宽是几个字符的默认宽度
	 */
	public static void setColWidth(HSSFSheet sheet,int colIndex,float width){
		sheet.setColumnWidth((short)colIndex, getColumnWidth(width));
	}
	
	/**
	 * 默认初始化行高和列宽
	 */
	public static void initSheet(HSSFSheet sheet, int rowCount,int colCount,double rowHeight, float colWidth){
		HSSFRow row = null;
		HSSFCell cell = null;
		// Creates rows 0 to rowCount-1 with cells 0 to colCount-1, the contiguous grid that the
		// bounds checks in getRow and getCell rely on.
		for(int i=0;i<rowCount;i++){
			row = sheet.createRow(i);
			setRowHeight(row,rowHeight);			
			for(short j=0;j<colCount;j++){
				cell = row.createCell(j);
				encodingUtf16(cell);
			}
		}
		for(short j=0;j<colCount;j++){			
			setColWidth(sheet,j,colWidth);
		}
	}
	
	public static HSSFWorkbook getWorkbook(String path){
		// The extension test is case sensitive, so a name ending in ".XLS" is rejected; both early
		// failures print a message and return null.
		if( !path.endsWith(".xls") ){
			System.out.println("error : not an excel file");
			return null;
		}
		File file = new File(path);
		if( !file.exists() || !file.isFile() ){
			System.out.println("error : file is not correct");
			return null;
		}
		try{
			// .xls files are OLE2 containers, so the stream is read through POIFSFileSystem before
			// HSSFWorkbook parses it.
			FileInputStream fis = new FileInputStream(file);
			POIFSFileSystem fs = new POIFSFileSystem(fis);
			HSSFWorkbook wb = new HSSFWorkbook(fs);
			return wb;
		}catch(Exception e){
			Log.error(e, PIOExcelUtil.class);
			return null;
		}
	}
	
	public static HSSFWorkbook createWorkbook(){
		HSSFWorkbook workbook = new HSSFWorkbook();
		return workbook;
	}
	
	public static HSSFSheet createSheet(HSSFWorkbook workbook){
		return workbook.createSheet();
	}
	
	/**
	 * @param sheetIndex 0 for the first sheet
	 */
	public static void setSheetName(HSSFWorkbook workbook, int sheetIndex, String name){
		workbook.setSheetName(sheetIndex, name);
	}
	
	/**
	 * @param sheetIndex 0 for the first sheet
	 */
	public static HSSFSheet getSheet(HSSFWorkbook workbook, int sheetIndex){
		return workbook.getSheetAt(sheetIndex);
	}
	
	/**
	 * @param rowIndex 0 for the first line
	 */
	public static HSSFRow getRow(HSSFSheet sheet, int rowIndex){
		// The upper bound is the physical row count, so in a sheet with missing rows a higher
		// existing row index is reported as null.
		if( rowIndex < 0 || rowIndex >= getRowCount(sheet) ){
			return null;
		}
		return sheet.getRow(rowIndex);
	}
	
	/**
	 * @param rowIndex 0 for the first line
	 * @param colIndex 0 for the first column
	 */
	public static HSSFCell getCell(HSSFSheet sheet, int rowIndex, int colIndex){
		HSSFRow row = getRow(sheet, rowIndex);
		if( row == null ){
			return null;
		}
		// As with rows, the bound is the count of existing cells in that row, not the last column
		// index plus one.
		if( colIndex < 0 || colIndex >= getColCount(row) ){
			return null;
		}
		return sheet.getRow(rowIndex).getCell((short)colIndex);
	}
	
	/**
	 * @param rowIndex 0 for the first line
	 * @param colIndex 0 for the first column
	 */
	public static void setCellValue(HSSFSheet sheet, int rowIndex, int colIndex, String value){
		
		// Positions outside the grid are ignored without any message.
		HSSFCell cell = getCell(sheet, rowIndex, colIndex);
		if( cell == null ){
			return;
		}
		cell.setCellValue(value);
	}
	
	/**
	 * @param rowIndex 0 for the first line
	 * @param colIndex 0 for the first column
	 */
	public static void setCellValue(HSSFSheet sheet, int rowIndex, int colIndex, double value){
		
		HSSFCell cell = getCell(sheet, rowIndex, colIndex);
		if( cell == null ){
			return;
		}
		cell.setCellValue(value);
	}
	
	/**
	 * @param rowIndex 0 for the first line
	 * @param colIndex	0 for the first column
	 */
	public static void setCellValue(HSSFWorkbook workbook, 
			HSSFSheet sheet, int rowIndex, int colIndex, Date value){
		
		HSSFCell cell = getCell(sheet, rowIndex, colIndex);
		if( cell == null ){
			return;
		}
		cell.setCellValue(value);
		HSSFCellStyle style = workbook.createCellStyle(); 
		  // The builtin "m/d/yy h:mm" format shows date and time; setting this style drops any
		  // font, border or alignment style the cell had.
		  short format = HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm");
		  style.setDataFormat(format); 
		  cell.setCellStyle(style);
	}
	
	/**
	 * @return return the number of the rows
	 */
	public static int getRowCount(HSSFSheet sheet){
		// Counts only rows that exist, which differs from the last row index plus one when rows
		// are missing.
		return sheet.getPhysicalNumberOfRows();
	}
	
	/**
	 * @param rowIndex 0 for the first line
	 * @return return the number of the columns in the rowIndex
	 */
	public static int getColCount(HSSFSheet sheet, int rowIndex){
		// The row must exist; getRow returns null for a missing row and the call then throws
		// NullPointerException.
		return sheet.getRow(rowIndex).getPhysicalNumberOfCells();
	}
	
	public static int getColCount(HSSFRow row){
		return row.getPhysicalNumberOfCells();
	}
	
	/**
	 * 将内容输出到文件
	 */
	public static boolean writeWorkbook( HSSFWorkbook workbook, File file ){
		// Checks the suffix "xls" without the dot, unlike getWorkbook, so a name such as "dataxls"
		// also passes.
		if( !file.getName().endsWith("xls") ){
			System.out.println("文件 " + file.getAbsolutePath() + " 类型不正确，不是excel文件！");
			return false;
		}
		
		boolean flag = false;
		
		try{
			// An existing file is deleted and recreated empty, so the workbook replaces its
			// content rather than being appended.
			if( !file.exists() ){
				file.createNewFile();
			}else{
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			workbook.write(fos);
			fos.close();
			// Set only after the whole workbook has been written and the stream closed; any
			// exception is logged, printed and returns false.
			flag = true;
		}catch(Exception e){
			Log.error(e, PIOExcelUtil.class);
			System.out.println("writeWorkbook 错误："+e.getMessage());
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * 将内容输出到文件
	 */
	public static boolean writeWorkbook( HSSFWorkbook workbook, String path ){
		// Follows the same steps as the File overload, starting from a path string.
		File file = new File(path);
		if( !file.getName().endsWith("xls") ){
			System.out.println("文件 " + file.getAbsolutePath() + " 类型不正确，不是excel文件！");
			return false;
		}
		
		boolean flag = false;
		
		try{
			if( !file.exists() ){
				file.createNewFile();
			}else{
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			workbook.write(fos);
			fos.close();
			flag = true;
		}catch(Exception e){
			Log.error(e, PIOExcelUtil.class);
			System.out.println("writeWorkbook 错误："+e.getMessage());
			flag = false;
		}
		
		return flag;
	}
	
	public static void say(String str){
		System.out.println(str);
	}
	
	public static void action(){
	}
	
	/**
	 * Creates cells 0 to array.length-1 on the row, all given the same style object, each holding
	 * one string as rich text.
	 */
	public static void gnrOneRowByArray(HSSFCellStyle style, HSSFRow row, String[] array){
		HSSFCell cell = null;
		for(short i=0;i<array.length;i++){
			cell = row.createCell(i);
			cell.setCellStyle(style);
			HSSFRichTextString hssfString = new HSSFRichTextString(array[i]);
			// The cell is typed as a string before the rich text value is stored.
			cell.setCellType(HSSFCell.CELL_TYPE_STRING);
			cell.setCellValue(hssfString);
		}
	}
	
	public static void main(String[] args){
		
		try {
			// action has an empty body, so this only runs it inside a handler that logs any
			// exception.
			action();
		}catch(Exception e){
			Log.error(e, PIOExcelUtil.class);
		}
	}

}
