/*
 * Reads a SQL Server script, keeps its CREATE TABLE and CREATE VIEW batches and brings the
 * connected database in line with them. readSQL joins the file into GO-separated batches,
 * getCreateSQLList filters them, and doUpdateSQL takes each batch's name from getTableName and
 * checks it against the names in sysobjects. For a table that already exists, columns the script
 * declares but the table lacks are added with a default. Existing tables and views get their row
 * count printed, and any object not found in sysobjects is created from its batch through
 * conn.createTable.
 */
package ssin.dbconnutil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ssin.util.Log;
import ssin.util.MyStringUtil;

public class DBUpdateFromSQL {
	/**
	 * Returns the script with every GO line marked; if reading fails, the error is logged and the
	 * text read so far is returned.
	 */
	public  String readSQL(String fileName){
		 String line = new String();
		 String content=new String();
		 try{
					BufferedReader br = new BufferedReader(new FileReader(fileName));
					try{
					while((line = br.readLine()) != null){
						// Lines are joined with one space, so each batch is a single line. The
						// view pattern in getTableList depends on this, because "." in a regex
						// does not match line breaks. A line holding only GO ends the batch and
						// stays on a line of its own.
						content+=line.trim().equals("GO") ? "\nGO\n" : line+" ";
					}
					}finally{
						// Closing in finally releases the file even when readLine throws.
						br.close();
					}
					return content;
				}catch(Exception e){
					Log.info("read sql:*.sql Error!", getClass());
					Log.error(e,getClass());
				}
		return content;
	}
	
	public  List<String> getCreateSQLList(String sqls){
		 List<String> sqlList = new ArrayList<String>();
         // Batches are separated by lines holding only GO. Only those holding CREATE TABLE or
         // CREATE VIEW are kept, in script order.
         String[] result = sqls.split("\nGO\n");
         for (int i = 0; i < result.length; i++)
         {
			// The match is case-sensitive, so a batch written as "create table" is dropped.
			if (result[i].contains("CREATE TABLE") || result[i].contains("CREATE VIEW") )
             {
				sqlList.add(result[i]);
             }
         }
		return sqlList;
	}

	public List<String> getTableList(List<String> createSqlList){
		List<String> tableList=new  ArrayList<String>();
		Iterator<String> it=createSqlList.iterator();
		 while(it.hasNext()){
			 String createsql=it.next().toString();
			 int start=0;
			 int end=0;
			 if(createsql.contains("CREATE TABLE")){
				 // start moves past each ".[" seen, and end stops at the first "]" not followed by
				 // "."; for "CREATE TABLE [dbo].[Orders] ( [Id] int" the "]" after dbo is skipped
				 // and the name is "Orders".
				 for(int i=0;i<createsql.length();i++){
					 if(String.valueOf(createsql.charAt(i)).equals(".") 
							 && String.valueOf(createsql.charAt(i+1)).equals("[")){
						 start=i+2;
					 } 
					 if(String.valueOf(createsql.charAt(i)).equals("]") 	
							 && !String.valueOf(createsql.charAt(i+1)).equals(".")){
						 end=i;
						 break;
					 }
				 }
			 tableList.add(createsql.substring(start,end));
			}else if(createsql.contains("CREATE VIEW")){
				 // matches() must cover the whole batch, so text before CREATE VIEW gives no
				 // entry; the greedy group ends at the last " AS SELECT", so "CREATE VIEW
				 // dbo.vOrders AS SELECT * FROM Orders " gives "vOrders".
				 Pattern toneNamePtn = Pattern.compile("CREATE VIEW dbo.(.*) AS SELECT(.*)");
				 Matcher m1 = toneNamePtn.matcher(createsql);
				 if(m1.matches()){
					 tableList.add(m1.group(1));
				 }
			}
			 
		 }
		return tableList;
	}
	
	/**
	 * Same table-name scan as getTableList; returns null for a batch holding neither keyword.
	 */
	public  String getTableName(String createsql) {
		int start=0;
		int end=0;
		String rtStr=null;
		 if(createsql.contains("CREATE TABLE")){
			 for(int i=0;i<createsql.length();i++){
				 if(String.valueOf(createsql.charAt(i)).equals(".") 
						 && String.valueOf(createsql.charAt(i+1)).equals("[")){
					 start=i+2;
				 } 
				 if(String.valueOf(createsql.charAt(i)).equals("]") 	
						 && !String.valueOf(createsql.charAt(i+1)).equals(".")){
					 end=i;
					 break;
				 }
			 }
			 rtStr= createsql.substring(start,end);
		 }else if(createsql.contains("CREATE VIEW")){
			 // The first space-separated token holding "dbo." loses its first four characters, so
			 // "dbo.vOrders" gives "vOrders".
			 String[] ss = createsql.split(" ");
			 for(int i=0;i<ss.length;i++)
			 {
				 if(ss[i].contains("dbo.")){
					
					 rtStr = ss[i].substring(4);
					 break;
				 }
			 }
		 }
		return rtStr;
	}
	
	 /**
	  * sysobjects lists every object kind, so tables and views are both found; errors are printed
	  * and the rows read so far are returned.
	  */
	 public  List<String> getSysTableList(Conn conn){
    	 List<String> sysTableList=new ArrayList<String>();
    	 String sql = "select name from sysobjects";
    	 conn.connect();
    	 ResultSet rs = null;
    	 try {
    		 rs = conn.query(sql);
    		 while(rs.next()){
    			 sysTableList.add(rs.getString(1));
    		 }
    	 } catch (Exception ex) {
    		 System.out.println("Error in select sysobjects!");
    		 ex.printStackTrace();
    	 }
    	 return sysTableList;
     }
	 
	 public  boolean  isListContainsString(String str,List<String> strList){
		 boolean bool=false;
		 if(strList.contains(str))
			bool=true; 
		return bool;
	}
	 
	 public  void doUpdateSQL(String fileName,Conn conn){
    	 String sqls = readSQL(fileName);
		
    	 List<String> createSqlList = getCreateSQLList(sqls);
		
    	 conn.connect();
    	 
    	 // names that are not columns: schema, key group and system type names
    	 String sysListSql = "SELECT name FROM systypes";
    	 List<String> sysList = new ArrayList<String>();
    	 sysList.add("dbo");
    	 sysList.add("PRIMARY");
    	 try {
			ResultSet rs = conn.query(sysListSql);
			while(rs.next())
			{
				sysList.add(rs.getString(1));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
    	 
    	 
    	 Iterator<String> it=createSqlList.iterator();
		 while(it.hasNext()){
			 String createsql=it.next().toString();
			 String tableName=getTableName(createsql);
			
			 // Built before the branch, and used to count rows only when the object already
			 // exists.
			 String testSQL = "select count(*) from " + tableName;
  
		       
			 // sysobjects is queried again for each check, so objects created earlier in this loop
			 // are seen.
			 if(createsql.contains("CREATE TABLE") && isListContainsString(tableName, getSysTableList(conn)))
			 {
				 System.out.println("***************************************已存在表分界线****************************************");
				 System.out.println("TableName: " +  tableName);
				 String[] parts = MyStringUtil.getArrayFromStrByChar(createsql, "[");
				 String upfield = null;
				 String upsql = null;
				 List<String> FieldList = new ArrayList<String>();
				 String FieldSql = "SELECT name FROM syscolumns WHERE (id IN (SELECT id FROM sysobjects  WHERE xtype = 'u' AND name = '" + tableName +"'))";
				 try{
					ResultSet rs = conn.query(FieldSql);
					while(rs.next())
					{
						FieldList.add(rs.getString(1));
					}
				 } catch (Exception ex) {
						ex.printStackTrace();
				 } 
				 // add every column of the script that the existing table lacks
				 for(int i = 1;i<parts.length-1;i= i + 2)
				 {
					 String tempUpSql = null;
					 
					// Bracketed names in sysList, or equal to the table name, are not columns. For
					// parts "Price] " and "decimal] (18, 2) NULL ," this builds "Alter Table
					// Orders ADD Price decimal (18, 2) NULL DEFAULT 0".
					if(parts[i].indexOf("]") > 0 && !sysList.contains(parts[i].substring(0, parts[i].indexOf("]"))) && !parts[i].substring(0, parts[i].indexOf("]")).equals(tableName))
					 {
						 upfield = parts[i].substring(0, parts[i].indexOf("]"));
						 upsql = parts[i+1].replaceAll("]", "").replace("NULL ,", "NULL").replace(") ON", "");
						 tempUpSql = "Alter Table " + tableName + " ADD " + upfield +" " + upsql;
						 
						 // The test looks at the whole statement, so any statement holding
						 // "datetime" gets getdate() as its default.
						 if(tempUpSql.contains("datetime"))
						 {
							 tempUpSql += " DEFAULT getdate() ";
						 }
						 else
						 {
							 tempUpSql += " DEFAULT 0";
						 }
					 }
				
					// upfield keeps its value from an earlier pass, so tempUpSql != null limits
					// this to a name built in this pass; the column check is case-sensitive.
					if(!FieldList.contains(upfield) && tempUpSql != null)
					{
						
						
						 System.out.print("表:"+tableName + " 字段:" + upfield + " 不存在,将执行以下SQL语句:" + tempUpSql);
						 
						
						 try{
							conn.update(tempUpSql);
							 System.out.println("**COMPLETED!**");
						 }catch (Exception ex){
							System.out.println("Error in UPDATE field!"); 
							ex.printStackTrace(); 
						 }
					}
				 }	
				
					int Count=0;
					ResultSet rs = null;
					try{
						rs = conn.query(testSQL);
						if(rs != null){
							while(rs.next()){
								Count=rs.getInt(1);
							}
						}else{
							// -1 marks a query that returned no result set.
							Count = -1;
						}
						System.out.println("Count: " + Count);
					}catch (Exception ex){
						ex.printStackTrace();
					}
				
			 }else if(createsql.contains("CREATE VIEW") && isListContainsString(tableName, getSysTableList(conn)))
			 {
				 System.out.println("-----------------------------------已存在视图分界线-------------------------------------------");
				 System.out.println("TableName: " +  tableName);
				 int Count = 0;
				 ResultSet rs = null;
				 try{ 
					rs = conn.query(testSQL);
					if(rs != null){
						while(rs.next()){
							Count=rs.getInt(1);
						}
					}else{
						Count =-1;
					}
					System.out.println("Count: " + Count);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
				 // Anything still missing from sysobjects, table or view, is created from its
				 // batch as written.
				 if(isListContainsString(tableName, getSysTableList(conn)))
					continue;
				 
					System.out.println("|" + tableName + "|" + "creating...");
					conn.createTable(createsql);
					System.out.println("[" + tableName + "]" + "created");
					System.out.println("%%%%%%%%%%%建表(视图)偶也系分界线%%%%%%%%%%%");
					
				 
		 }
		// The connection is closed once, after all batches; a failure here is only printed.
		try {
			conn.disConnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	 }
}
