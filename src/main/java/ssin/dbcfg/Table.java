/*
 * Holds the configuration of one database table (its name, key, ordinary properties and
 * many-to-one foreign keys, each kept by name) and uses it to build and run SQL for counting,
 * listing, deleting, inserting and updating rows. Each data method gets a connection from
 * SsinDbCfg, builds its statement by string concatenation with values passed through toSqlText or
 * toSqlNumber, runs it, and disconnects after catching any exception, turning failures into 0,
 * null or a message. getRecordTotal and getRecords share the keyword filter from
 * getStrFromKeyword, and getRecords chooses MySQL LIMIT or SQL Server TOP with NOT IN paging from
 * the configured database type. The column order for reading rows and for writing inserts and
 * updates comes from getPropAndMtoNamesBySort.
 */
package ssin.dbcfg;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ssin.dbconnutil.Conn;
import ssin.struts.ActionContext;
import ssin.util.Ext2Ajax;
import ssin.util.Log;
import ssin.util.MyOutput;
import ssin.util.MyStringUtil;

/**
 * Table object
 */
public class Table {
	//表名
	private String name=null;
	//表的中文名称
	private String chName=null;
	//搜索关键字字段
	private String keywordProp=null;
	//orderBy字段
	private String orderBy=null;
	//Ext TreeGrid列表的分组字段
	private String extGroupField=null;
	//Ext GridTable 每页显示行数
	private String extPageRows="50";
	//主键
	private Key key=null;
	//普通字段
	private Map props=null;
	//多对一外键字段
	private Map mtos=null;
	/**
	 * Constructor
	 */
	public Table(){
		// Both maps are keyed by member name; getRecords and am look a name up in each, so a name
		// present in both maps is handled as a property and as a foreign key.
		props=new HashMap();
		mtos=new HashMap();
	}
	
	/**
	 * get Table Key
	 * @return Table Key
	 */
	public Key getKey(){
		return key;
	}
	/**
	 * set Table key
	 * @param key
	 */
	public void setKey(Key key){
		this.key = key;
	}
	/**
	 * add a property
	 * @param prop
	 */
	public void addProp(Property prop){
		// The first Property added under a name wins; a later one with the same name is ignored,
		// not replaced.
		if(!props.containsKey(prop.getName())){
			props.put(prop.getName(), prop);
		}
	}
	/**
	 * get a property
	 * @param name
	 * @return Property Object
	 */
	public Property getProp(String name){
		// Returns null for an unknown name; getRecords and am rely on that null to tell a property
		// from a foreign key.
		if(props.containsKey(name)){
			return (Property)props.get(name);
		}else{
			return null;	
		}
	}
	/**
	 * get all property name array
	 * @return String [] PropertyNames
	 */
	public String [] getPropNames(){
		// Names come out in HashMap key order, which need not match the order they were added.
		Set set=props.keySet();
		String [] array=new String[set.size()];
		Iterator iter=set.iterator();
		for(int i=0;i<array.length;i++){
			array[i]=new String((String)iter.next());
		}
		return array;		
	}
	/**
	 * Orders all property and foreign key names by ascending tab index, with properties before
	 * foreign keys at the same index. Each pass of the while loop scans both lists for the current
	 * index and then moves to the next; it stops once count names are placed, so every tab index
	 * is expected to be zero or greater. Example: properties a (tab 1) and b (tab 0) with foreign
	 * key c (tab 0) give b, c, a.
	 */
	public String [] getPropAndMtoNamesBySort(){
		int count=this.getPropCount()+this.getMtoCount();
		String [] propNames=this.getPropNames();
		String[] mtoNames=this.getMtoNames();
		String []allNames=MyStringUtil.mergeTwoArray(propNames, mtoNames);
		String []array=new String[allNames.length];
		int curArrayIndex=0;
		int curTabIndex=0;
		while(curArrayIndex<=count-1){
			for(int i=0;i<propNames.length;i++){
				Property p=this.getProp(propNames[i]);
				if(p!=null&&p.getTabIndex()==curTabIndex){
					array[curArrayIndex]=new String(p.getName());
					curArrayIndex++;
				}
			}
			for(int i=0;i<mtoNames.length;i++){
				ManyToOne p=this.getMto(mtoNames[i]);
				if(p!=null&&p.getTabIndex()==curTabIndex){
					array[curArrayIndex]=new String(p.getName());
					curArrayIndex++;
				}
			}
			curTabIndex++;
		}
		return array;
	}
	/**
	 * get property count
	 * @return property count
	 */
	public int getPropCount(){
		return props.size();
	}
	/**
	 * add a ManyToOne keys
	 * @param mto
	 */
	public void addMto(ManyToOne mto){
		// As with addProp, the first foreign key added under a name is kept and later duplicates
		// are ignored.
		if(!mtos.containsKey(mto.getName())){
			mtos.put(mto.getName(),mto);
		}
	}
	/**
	 * get a ManyToOne key
	 * @param name
	 * @return ManyToOne Object
	 */
	public ManyToOne getMto(String name){
		if(mtos.containsKey(name)){
			return (ManyToOne)mtos.get(name);
		}else{
			return null;	
		}
	}
	/**
	 * get all ManyToOne key names
	 * @return String[] mtoNames
	 */
	public String[] getMtoNames(){
		Set set=mtos.keySet();
		String [] array=new String[set.size()];
		Iterator iter=set.iterator();
		for(int i=0;i<array.length;i++){
			array[i]=new String((String)iter.next());
		}
		return array;		
	}
	/**
	 * get ManyToOne key count
	 * @return ManyToOne key count
	 */
	public int getMtoCount(){
		return mtos.size();
	}
	/**
	 * get Table chName
	 * @return Table chName
	 */
	public String getChName(){
		return this.chName;
	}
	/**
	 * get Table name
	 * @return Table name
	 */
	public String getName(){
		return this.name;
	}
	/**
	 * set Table chName
	 * @param chName
	 */
	public void setChName(String chName){
		this.chName=chName;
	}
	/**
	 * set Table name
	 * @param name
	 */
	public void setName(String name){
		this.name=name;
	}
	/**
	 * Override the equals function
	 * @param obj
	 * @return true or false
	 */
	@Override
	public boolean equals(Object obj){
		// Two tables are equal when their names match; nothing else is compared.
		if(obj instanceof Table){
			Table other=(Table)obj;
			if((other.getName()).equals(this.getName())){
				return true;
			}
		}
		return false;
	}
	/**
	 * get the keyword search textfield 
	 * @return keywordProp
	 */
	public String getKeywordProp(){
		return this.keywordProp;
	}
	/**
	 * get the keywordProp string array
	 * @return keywordProp string[]
	 */
	public String [] getKeywordPropArray(){
		// keywordProp is a comma-separated list of property names.
		return MyStringUtil.getArrayFromStrByChar(keywordProp, ",");
	}
	/**
	 * set the keyword search textfield
	 * @param keywordProp
	 */
	public void setKeywordProp(String keywordProp){
		this.keywordProp=keywordProp;
	}
	//字符串值写入SQL字符常量时的转义
	private String toSqlText(String value){
		// String.valueOf turns null into the text "null". Only MySql doubles backslashes, because
		// its string literals treat the backslash as an escape; every type doubles single quotes,
		// so it's becomes it''s.
		String text=String.valueOf(value);
		if("MySql".equalsIgnoreCase(SsinDbCfg.getInstance().getDbType())){
			text=text.replace("\\", "\\\\");
		}
		return text.replace("'", "''");
	}
	//数值写入SQL时的格式化
	private String toSqlNumber(String value){
		if(value==null){
			return "null";
		}
		// Trims the value and rewrites it through BigDecimal, so " 1e3 " becomes 1000. Text that
		// is not a number throws NumberFormatException, and null becomes the SQL keyword null.
		return new BigDecimal(value.trim()).toPlainString();
	}
	//获取keyword搜索的连接字符串
	private String getStrFromKeyword(String keyword){
		// Returns "" for an empty keyword or when no keyword properties are set, so callers can
		// always append the result after "where 1=1".
		if(keyword==null||keyword.equals(""))
			return "";
		String sql="";
		if(keywordProp!=null && !keywordProp.equals("")){
			String [] keywordPropArray=this.getKeywordPropArray();
			// With one keyword property, string, datetime and date columns match with like
			// '%keyword%', and other columns must equal the number. A keyword that is not a number
			// throws here and is handled by the caller's catch.
			if(keywordPropArray.length==1){
				Property p=this.getProp(keywordPropArray[0]);
				if(p.getType().equals("string")||p.getType().equals("datetime")||p.getType().equals("date")){
					sql+=" and t1."+p.getName()+" like '%"+toSqlText(keyword)+"%' ";
				}else{
					sql+=" and t1."+p.getName()+"="+toSqlNumber(keyword)+" ";
				}				
			}else{
				// With several properties the tests are joined by or inside one bracketed group;
				// for name,age and keyword 5 this gives " and ( t1.name like '%5%'  or  t1.age=5 )
				// ".
				sql+=" and (";
				for(int i=0;i<keywordPropArray.length;i++){
					Property p=this.getProp(keywordPropArray[i]);
					if(i>0){
						sql+=" or ";
					}
					if(p.getType().equals("string")||p.getType().equals("datetime")||p.getType().equals("date")){//属性为String类型
						sql+=" t1."+p.getName()+" like '%"+toSqlText(keyword)+"%' ";
					}else{
						try{
							sql+=" t1."+p.getName()+"="+toSqlNumber(keyword)+" ";
						}catch(NumberFormatException e){
							// 非数字的关键字不会等于数值字段，其余字段照常匹配
							sql+=" 1=0 ";
						}
					}
				}
				sql+=") ";
			}
		}
		return sql;		
	}
	/** 
	 * get the total records
	 * @param keyword
	 * @return record count
	 */
	public int getRecordTotal(String keyword){
		int total=0;
		Conn conn=SsinDbCfg.getInstance().gnrConn();
		conn.connect();
		String sql=null;
		ResultSet rs=null;
		try{
			// "where 1=1" lets the keyword filter always begin with "and".
			sql="select count(*) from "+this.name+" t1 where 1=1 ";
			sql+=getStrFromKeyword(keyword);
			MyOutput.info(name+"->getRecordTotal->sql: "+sql,Table.class);
			rs=conn.query(sql);
			if(rs.next()){
				// count(*) gives one row; total stays 0 on any exception, including a keyword that
				// is not a number.
				total=rs.getInt(1);
			}
			rs.close();
		}catch(Exception e){
			Log.error(e,this.getClass());
			total=0;
		}
		// Runs after the catch, so the connection is also released when the query fails.
		conn.disConnect();
		return total;
	}
	/**
	 * get the records  limited
	 * @param start
	 * @param limit
	 * @param keyword
	 * @return SsinRecord[] records
	 */
	public SsinRecord[] getRecords(int start, int limit,String keyword){
		SsinRecord[]records=null;
		Conn conn=SsinDbCfg.getInstance().gnrConn();
		conn.connect();
		String sql=null;
		ResultSet rs=null;
		try{
			// Joined tables get the aliases t2, t3 and so on by their position in this array; the
			// select list and the joins loop over the same array, so aliases and columns line up.
			String [] mtoNames=this.getMtoNames();
			this.getPropNames();
			String[] orgByArray=this.getOrderByArray();
			if(SsinDbCfg.getInstance().getDbType().equalsIgnoreCase("MySql")){
				sql="select  t1.*";
				for(int i=0;i<mtoNames.length;i++){
					ManyToOne mto=this.getMto(mtoNames[i]);
					int tableNo=i+2;
					// Each display column is aliased name_foreignTable_showProp; foreign key dept
					// to table department showing title gives dept_department_title, which the row
					// loop reads back by the same alias.
					sql+=",t"+tableNo+"."+mto.getForeignShowProp()+" as "+mto.getName()+"_"+mto.getForeignTable()+"_"+mto.getForeignShowProp();
				}
				sql+=" from "+ this.name+" t1";
				for(int i=0;i<mtoNames.length;i++){
					ManyToOne mto=this.getMto(mtoNames[i]);
					int tableNo=i+2;
					// A left join keeps rows whose foreign key is null or matches nothing; their
					// display column comes back null.
					sql+=" left join "+mto.getForeignTable()+" t"+tableNo+" on t1."+mto.getName()+"=t"+tableNo+"."+mto.getForeignKey();
				}
				sql+=" where 1=1 ";
				sql+=getStrFromKeyword(keyword);
				sql+=" order by ";
				for(int i=0;i<orgByArray.length;i++){
					if(i>0){
						sql+=",";
					}
					sql+=" t1."+orgByArray[i];
				}
				// MySQL skips start rows and returns at most limit; start 50 and limit 50 give
				// rows 51 to 100.
				sql+=" limit "+start+","+limit;
			}else if(SsinDbCfg.getInstance().getDbType().equalsIgnoreCase("SqlServer")){
				// Takes the top limit rows whose key is not among the first start keys under the
				// same filter and order, so start 50 and limit 50 give the second page of 50. The
				// keyword filter and order by appear both in the subquery and in the outer query
				// so that both rank rows the same way.
				sql="select top "+limit+" t1.*";//默认取最前面limit条记录就是当前页的记录
				for(int i=0;i<mtoNames.length;i++){
					ManyToOne mto=this.getMto(mtoNames[i]);
					int tableNo=i+2;
					sql+=",t"+tableNo+"."+mto.getForeignShowProp()+" as "+mto.getName()+"_"+mto.getForeignTable()+"_"+mto.getForeignShowProp();
				}
				sql+=" from "+ this.name+" t1";
				for(int i=0;i<mtoNames.length;i++){
					ManyToOne mto=this.getMto(mtoNames[i]);
					int tableNo=i+2;
					sql+=" left join "+mto.getForeignTable()+" t"+tableNo+" on t1."+mto.getName()+"=t"+tableNo+"."+mto.getForeignKey();
				}
				//排除前start条记录
				sql+=" where t1."+this.getKey().getName()+" not in ( select top "+start+" t1."+this.getKey().getName()+" from "+ this.name+" t1"+" where 1=1 ";
				sql+=getStrFromKeyword(keyword);
				sql+=" order by ";
				for(int i=0;i<orgByArray.length;i++){
					if(i>0){
						sql+=",";
					}
					sql+=" t1."+orgByArray[i];
				}
				sql+=" )";
				//查询关键字处理
				sql+=getStrFromKeyword(keyword);
				//排序处理
				sql+=" order by ";
				for(int i=0;i<orgByArray.length;i++){
					if(i>0){
						sql+=",";
					}
					sql+=" t1."+orgByArray[i];
				}
			}else if(SsinDbCfg.getInstance().getDbType().equalsIgnoreCase("SqlServer2005")){
				//SqlServer2005 处理
				sql="select top "+limit+" t1.*";//默认取最前面limit条记录就是当前页的记录
				// Builds the same TOP with NOT IN statement as the SqlServer branch.
				for(int i=0;i<mtoNames.length;i++){
					ManyToOne mto=this.getMto(mtoNames[i]);
					int tableNo=i+2;
					sql+=",t"+tableNo+"."+mto.getForeignShowProp()+" as "+mto.getName()+"_"+mto.getForeignTable()+"_"+mto.getForeignShowProp();
				}
				sql+=" from "+ this.name+" t1";
				for(int i=0;i<mtoNames.length;i++){
					ManyToOne mto=this.getMto(mtoNames[i]);
					int tableNo=i+2;
					sql+=" left join "+mto.getForeignTable()+" t"+tableNo+" on t1."+mto.getName()+"=t"+tableNo+"."+mto.getForeignKey();
				}
				//排除前start条记录
				sql+=" where t1."+this.getKey().getName()+" not in ( select top "+start+" t1."+this.getKey().getName()+" from "+ this.name+" t1"+" where 1=1 ";
				sql+=getStrFromKeyword(keyword);
				sql+=" order by ";
				for(int i=0;i<orgByArray.length;i++){
					if(i>0){
						sql+=",";
					}
					sql+=" t1."+orgByArray[i];
				}
				sql+=" )";
				//查询关键字处理
				sql+=getStrFromKeyword(keyword);
				//排序处理
				sql+=" order by ";
				for(int i=0;i<orgByArray.length;i++){
					if(i>0){
						sql+=",";
					}
					sql+=" t1."+orgByArray[i];
				}
			}
			MyOutput.info(name+"->getRecords->sql: "+sql,Table.class);
			rs=conn.query(sql);
			List list=new ArrayList();
			SsinRecord tmp=null;
			// Row values are read in the same tab index order used by am.
			String [] allArray=this.getPropAndMtoNamesBySort();
			while(rs.next()){
				tmp=new SsinRecord();
				// The key column is always stored, as a string, under its own name.
				tmp.put(this.getKey().getName(), rs.getString(this.getKey().getName()));
				for(int i=0;i<allArray.length;i++){
					Property prop=this.getProp(allArray[i]);
					ManyToOne mto=this.getMto(allArray[i]);
					if(prop!=null){//属性处理
						String dbvalue=rs.getString(prop.getName());
						if(prop.getType().equals("byte")){
							tmp.put(prop.getName(),dbvalue);
							// For byte, int and long columns, a display label is also stored under
							// name_showType when the property's show type mapping is valid.
							if(prop.isShowTypeValid()){
								tmp.put(prop.getName()+"_showType", prop.getShowTextByValue(dbvalue));
							}
						}else if(prop.getType().equals("int")){
							tmp.put(prop.getName(),dbvalue);
							if(prop.isShowTypeValid()){
								tmp.put(prop.getName()+"_showType", prop.getShowTextByValue(dbvalue));
							}
						}else if(prop.getType().equals("long")){
							tmp.put(prop.getName(),dbvalue);
							if(prop.isShowTypeValid()){
								tmp.put(prop.getName()+"_showType", prop.getShowTextByValue(dbvalue));
							}
						}else if(prop.getType().equals("datetime")){
							// Keeps the first 19 characters, "yyyy-MM-dd HH:mm:ss", dropping any
							// fractional seconds. A null value stays null.
							tmp.put(prop.getName(),dbvalue==null?null:dbvalue.substring(0,19));
						}else if(prop.getType().equals("date")){
							// Date columns keep the first 10 characters (yyyy-MM-dd); time columns
							// keep characters 11 to 18, the HH:mm:ss part of a full timestamp.
							tmp.put(prop.getName(),dbvalue==null?null:dbvalue.substring(0,10));
						}else if(prop.getType().equals("time")){							
							tmp.put(prop.getName(),dbvalue==null?null:dbvalue.substring(11,19));
						}else if(prop.getType().equals("string")){
							tmp.put(prop.getName(),dbvalue);
						}else if(prop.getType().equals("double")){
							tmp.put(prop.getName(),dbvalue);
						}else{
							tmp.put(prop.getName(),dbvalue);
						}
					}
					if(mto!=null){//外键处理
						tmp.put(mto.getName(), rs.getString(mto.getName()));
						String foreignShowValue=rs.getString(mto.getName()+"_"+mto.getForeignTable()+"_"+mto.getForeignShowProp());
						// A null show value or the literal text NULL becomes "----", the same
						// placeholder that getForeignValue uses for its empty choice.
						if(foreignShowValue==null||foreignShowValue.equalsIgnoreCase("NULL")){
							foreignShowValue="----";
						}
						tmp.put(mto.getName()+"_"+mto.getForeignTable()+"_"+mto.getForeignShowProp(), foreignShowValue);
					}
				}
				list.add(tmp);			
			}
			rs.close();
			// No rows leave records null rather than an empty array, the same result a failure
			// gives.
			if(list.size()>0){
				int size=list.size();
				records=new SsinRecord[size];
				for(int i=0;i<size;i++){
					records[i]=(SsinRecord)list.get(i);
				}
			}
		}catch(Exception e){
			Log.error(e,this.getClass());
			records=null;
		}
		conn.disConnect();
		return records;
	}
	/** 
	 * For Ext ComboBox or SelectList 
	 * @param mtoName
	 * @param foreignTable
	 * @param foreignKey
	 * @param foreignShowProp
	 * @param foreignConn
	 * @return SelectObj[] ForeignValues
	 */
	public SelectObj[] getForeignValue(String mtoName,String foreignTable,String foreignKey,String foreignShowProp, String foreignConn ){
		SelectObj[]array=null;
		Conn conn=SsinDbCfg.getInstance().gnrConn();
		conn.connect();
		String sql=null;
		ResultSet rs=null;
		try{
			// foreignConn is appended as raw where-clause text, without escaping.
			sql="select "+foreignKey+","+foreignShowProp+" from "+foreignTable;
			if(foreignConn!=null && !foreignConn.equals("")){
				sql+=" where "+foreignConn;
			}
			MyOutput.info(name+"->getForeignValue->sql: "+sql,Table.class);
			rs=conn.query(sql);
			List list=new ArrayList();
			SelectObj tmp=null;
			// When the foreign key allows null, the choice list starts with value "0" and text
			// "----"; am writes "0" as SQL null.
			if(this.getMto(mtoName).getAllowNull().equals("yes")){
				tmp= new SelectObj();
				tmp.setValue("0");
				tmp.setText("----");
				list.add(tmp);
			}
			while(rs.next()){
				tmp=new SelectObj();
				tmp.setValue(rs.getString(foreignKey));
				tmp.setText(rs.getString(foreignShowProp));
				list.add(tmp);			
			}
			rs.close();
			if(list.size()>0){
				int size=list.size();
				array=new SelectObj[size];
				for(int i=0;i<size;i++){
					array[i]=(SelectObj)list.get(i);
				}
				list.clear();
			}
		}catch(Exception e){
			Log.error(e,this.getClass());
			array=null;
		}
		conn.disConnect();
		return array;
	}
	public String getOrderBy(){
		return this.orderBy;
	}
	public String[] getOrderByArray(){
		// Each comma-separated part is prefixed with t1. by getRecords, so it must name a column
		// of this table.
		return MyStringUtil.getArrayFromStrByChar(orderBy, ",");
	}
	public void setOrderBy(String orderBy){
		this.orderBy=orderBy;
	}
	
	/**
	 * @return the extGroupField
	 */
	public String getExtGroupField() {
		return extGroupField;
	}

	/**
	 * @param extGroupField the extGroupField to set
	 */
	public void setExtGroupField(String extGroupField) {
		this.extGroupField = extGroupField;
	}

	/**
	 * @return the extPageRows
	 */
	public String getExtPageRows() {
		// Defaults to "50" until set, and is kept as text.
		return extPageRows;
	}

	/**
	 * @param extPageRows the extPageRows to set
	 */
	public void setExtPageRows(String extPageRows) {
		this.extPageRows = extPageRows;
	}

	/** 
	 * delete records by ids
	 * @param ids ids joined by "_"
	 * @return "ok" or an error message
	 */
	public String delete(String ids){
		String stmt="ok";
		Conn conn=SsinDbCfg.getInstance().gnrConn();
		conn.connect();
		String sql=null;
		ResultSet rs=null;
		try{
			// Ids are joined by "_", so "3_7_12" handles 3, 7 and 12 one at a time. A part that is
			// not a number throws at parseLong, and the ids before it have already been processed.
			String [] idArray=MyStringUtil.getArrayFromStrByChar(ids, "_");
			int canNotDelCount=0;
			for(int i=0;i<idArray.length;i++){
				long curId=Long.parseLong(idArray[i]);
				int yyCount=0;
				//Judge whether it has been used by other tables
				String [] allTableNames=SsinDbCfg.getInstance().getTableNames();
				// Scans every other configured table for a many-to-one pointing at this table and
				// checks whether any row references curId; this table is skipped, so its own
				// self-references are not checked.
				for(int j=0;j<allTableNames.length;j++){
					if(!allTableNames[j].equals(this.name)){
						Table other=SsinDbCfg.getInstance().getTable(allTableNames[j]);
						if(other!=null){
							String [] allMtoFromOtherTable=other.getMtoNames();
							for(int k=0;k<allMtoFromOtherTable.length;k++){
								ManyToOne otherMto=other.getMto(allMtoFromOtherTable[k]);
								if(otherMto.getForeignTable().equals(this.name)){
									String sql2 = "select "+other.getKey().getName()+" from "+other.getName()+" where "+otherMto.getName()+"="+curId;
									MyOutput.debug("Table->delete-sql2->"+sql2,Table.class);
									ResultSet rs2=conn.query(sql2);
									if(rs2.next()){
										// canNotDelCount grows once for each referencing relation
										// that has a match, so a record used by two tables adds 2
										// to the count in the message.
										yyCount++;
										canNotDelCount++;
									}
									rs2.close();
								}
							}
						}
					}
				}//for allTables
				if(yyCount > 0){
					MyOutput.warn("表 "+this.name+" 中记录号为 "+curId+" 的记录被关联，无法删除！", Table.class);
				}else{
					sql="delete from "+this.name+" where "+this.getKey().getName()+"="+curId;
					conn.update(sql);
					MyOutput.info(name+"->delete->sql->"+sql,Table.class);
				}
			}
			// The result stays "ok" only if no id was blocked; otherwise the message gives the
			// blocked count, while unreferenced ids have still been deleted.
			if(canNotDelCount > 0){
				stmt="有 "+canNotDelCount+" 条记录被其他表引用，无法删除！";
			}
		}catch(Exception e){
			Log.error(e,this.getClass());			
			stmt="Database Exception->"+e.getMessage();
		}
		conn.disConnect();
		return stmt;
	}
	/**
	 * add or modify records by string values
	 * @param context
	 * @return "ok" or an error message
	 */
	public String am(ActionContext context){
		String stmt="ok";
		Conn conn=SsinDbCfg.getInstance().gnrConn();
		conn.connect();
		String sql=null;
		ResultSet rs=null;
		try{
			// A curId above 0 updates that row, and 0 or less inserts a new one. A missing or
			// non-numeric curId throws and returns the "Database Exception" message.
			long curId=Long.parseLong(context.getParameter("curId"));
			String[]allNames=this.getPropAndMtoNamesBySort();
			if(curId>0){
				sql="update "+name+" set ";
				for(int i=0;i<allNames.length;i++){
					Property prop=this.getProp(allNames[i]);
					ManyToOne mto=this.getMto(allNames[i]);
					if(mto!=null){
						//外键指向本表时不能等于本记录主键
						if(name.equals(mto.getForeignTable())){
							// A foreign key pointing at this same table may not hold the record's
							// own id. The method returns before any SQL runs and disconnects
							// first, because this return skips the disconnect at the end.
							if(context.getParameter(mto.getName()).equals(String.valueOf(curId))){
								stmt="外键不能是主键本身";
								conn.disConnect();
								return stmt;
							}
						}
						// "0", the empty choice from getForeignValue, means no reference and is
						// written as null.
						if(!context.getParameter(mto.getName()).equals("0")){
							sql+=mto.getName()+"="+toSqlNumber(context.getParameter(mto.getName()));
						}else{
							sql+=mto.getName()+"=null";
						}
						// A comma follows every item except the last by position in allNames.
						if(i<allNames.length-1){
							sql+=",";
						}
					}
					if(prop!=null){
						if(prop.getType().equals("byte")){//属性为Byte类型
							sql+=prop.getName()+"="+toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("int")){//属性为int类型
							sql+=prop.getName()+"="+toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("long")){//属性为Long类型
							sql+=prop.getName()+"="+toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("double")){//属性为double类型
							sql+=prop.getName()+"="+toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("string")){//属性为String类型
							// String and datetime values pass through Ext2Ajax.decodeUtf8 before
							// escaping; date and time values do not.
							sql+=prop.getName()+"='"+ toSqlText(Ext2Ajax.decodeUtf8(context.getParameter(prop.getName())))+"'";
						}else if(prop.getType().equals("datetime")){//属性为日期时间类型
							sql+=prop.getName()+"='"+ toSqlText(Ext2Ajax.decodeUtf8(context.getParameter(prop.getName())))+"'";
						}else if(prop.getType().equals("date")){//属性为日期类型
							// A date is stored with a midnight time appended, and a time is stored
							// on a fixed date prefix, so only its clock part carries meaning.
							sql+=prop.getName()+"='"+toSqlText(context.getParameter(prop.getName()))+ " 00:00:00'";
						}else if(prop.getType().equals("time")){//属性为时间类型
							sql+=prop.getName()+"='2008-01-01 "+toSqlText(context.getParameter(prop.getName()))+"'";
						}
						if(i<allNames.length-1){
							sql+=",";
						}
					}
				}
				sql+=" where "+this.getKey().getName()+"="+curId;
			}else{
				sql="insert into "+name+"(";
				for(int i=0;i<allNames.length;i++){
					// The column list is allNames in the same order as the values loop below, so
					// column i matches value i; the key column is not listed.
					sql+=allNames[i];
					if(i<allNames.length-1){
						sql+=",";
					}
				}
				sql+=") values(";
				for(int i=0;i<allNames.length;i++){
					Property prop=this.getProp(allNames[i]);
					ManyToOne mto=this.getMto(allNames[i]);
					if(mto!=null){					
						if(!context.getParameter(mto.getName()).equals("0")){
							sql+=toSqlNumber(context.getParameter(mto.getName()));
						}else{
							sql+="null";
						}
						if(i<allNames.length-1){
							sql+=",";
						}
					}
					if(prop!=null){
						if(prop.getType().equals("byte")){//属性为Byte类型
							// Values are formatted as in the update branch, without the column
							// names.
							sql+=toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("int")){//属性为int类型
							sql+=toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("long")){//属性为Long类型
							sql+=toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("double")){//属性为double类型
							sql+=toSqlNumber(context.getParameter(prop.getName()));
						}else if(prop.getType().equals("string")){//属性为String类型
							sql+="'"+toSqlText(Ext2Ajax.decodeUtf8(context.getParameter(prop.getName())))+"'";
						}else if(prop.getType().equals("datetime")){//属性为日期时间类型
							sql+="'"+toSqlText(Ext2Ajax.decodeUtf8(context.getParameter(prop.getName())))+"'";
						}else if(prop.getType().equals("date")){//属性为日期类型
							sql+="'"+toSqlText(context.getParameter(prop.getName()))+" 00:00:00'";
						}else if(prop.getType().equals("time")){//属性为时间类型
							sql+="'2008-01-01 "+toSqlText(context.getParameter(prop.getName()))+"'";
						}
						if(i<allNames.length-1){
							sql+=",";
						}
					}
				}
				sql+=")";
			}//修改或增加
			MyOutput.info(name+"->am->sql: "+sql,Table.class);
			// A false result from update gives a generic message, while an exception returns its
			// own message text.
			boolean flag=conn.update(sql);
			if(!flag){
				stmt="Database error, please contact the administrator!";
			}
		}catch(Exception e){
			Log.error(e,this.getClass());
			stmt="Database Exception->"+e.getMessage();
		}		
		conn.disConnect();
		return stmt;
	}

}
