/*
 * Builds one SQL where-clause fragment from a field, a value type, a comparison code and one
 * value, two values or an array of values, and checks whether that combination can be used. The
 * constructors fix the field text once, prefixing "t." for every type but the formula type, so
 * getStmt and isValid both see the prefixed name. getStmt chooses the text by comparison code
 * first and value type second, writing numbers bare and wrapping string and date values in single
 * quotes after doubling any quote inside them. isValid runs the type, code, field, between, in and
 * number checks in that order. The class has no setters, so a condition does not change after
 * construction.
 */
package ssin.hibernate;

/**
 * 单条where值条件。<br/>
 * 1、不同的类型_TYPE_XXX对应不同的构建方法<br/>
 * 2、设定-WhereCondition: field=字段,con=比较条件，value=值，value2=值（between时使用）<br/>
 * 3、本身提供getStmt()方法返回一条where组成部分<br/>
 * 4、本身提供isValid()方法判断本条件是否有效<br/>
 */
public class WhereCondition {
	
	//值类型
	public static final short _TYPE_NUM=1; //数字
	public static final short _TYPE_STRING=2; //字符
	public static final short _TYPE_DATE=3; //日期
	public static final short _TYPE_GONGSHI_STR=4; //公式(字段不加"t."前缀)
	
	//比较条件
	public static final short _CON_EQUAL=1; //=
	public static final short _CON_NOTEQUAL=2; //<>
	public static final short _CON_BIGGER=3; //>
	public static final short _CON_SMALLER=4; //<
	public static final short _CON_LIKE=5; //like
	public static final short _CON_IS_NULL=6; //==null
	public static final short _CON_IS_NOT_NULL=7; //!=null
	public static final short _CON_BETWEEN=8; //between
	public static final short _CON_BIGGER_EQUAL=9; //>=
	public static final short _CON_SMALLER_EQUAL=10; //<=
	public static final short _CON_IN=11; //in
	
	/**
	 * For non-formula types this is never empty, because "t." is prepended even to a null or empty
	 * field; a null field becomes "t.null", so the field check in isValid only rejects
	 * formula-type fields.
	 */
	private String field; //字段 
	private short type; //值类型 
	private short con; //比较条件 
	private String value; //值 
	private String value2; //值2（between时： between 值1 and 值2） 
	/**
	 * Read only for the in code; the five-argument constructor leaves it null, which isValid
	 * rejects when the code is in.
	 */
	private String[] invalue; //值数组（使用in时有效） 
	
	/**
	 * @param field 字段 
	 * @param type 值类型 
	 * @param con 比较条件 
	 * @param value 值
	 * @param value2 值2	 
	 */
	public WhereCondition(String field,short type,short con,String value,String value2) {
		// type is assigned first because the field prefix below depends on it; for example, field
		// "name" with type 2 becomes "t.name", while with type 4 it stays "name".
		this.type = type;
		if(this.type==_TYPE_GONGSHI_STR){
			this.field = field;
		}else{
			this.field = "t."+field;
		}		
		this.con = con;
		this.value = value;
		this.value2 = value2;
	}
	
	/**
	 * 被WhereGnr调用
	 * @param field 字段 
	 * @param type 值类型 
	 * @param con 比较条件 
	 * @param value 值
	 * @param value2 值2	
	 * @param invalue 值数组（使用in时有效）  
	 */
	public WhereCondition(String field,short type,short con,String value,String value2,String[] invalue) {
		// Same as the five-argument constructor, plus the in array, which is kept as the caller's
		// array reference.
		this.type = type;
		if(this.type==_TYPE_GONGSHI_STR){
			this.field = field;
		}else{
			this.field = "t."+field;
		}
		this.con = con;
		this.value = value;
		this.value2 = value2;
		this.invalue = invalue;
	}
	
	/**
	 * 获取一条where条件语句，格式如：field=值
	 * <br/>1、con为比较条件，type为值类型，按照类型特点构建.
	 * <br/>2、类型与比较条件组合不支持时返回空字符串.
	 * @return (String)
	 */
	public String getStmt(){
		// Starts empty, so any code and type pairing not handled below returns an empty string;
		// for example, type 4 with the = code.
		String str="";
		switch (this.con){
			case _CON_EQUAL://=
				// For example, field "t.age" with value "18" gives t.age=18, and string value
				// O'Neil on t.name gives t.name='O''Neil'.
				if(this.type==_TYPE_NUM) str=this.field+"="+this.value;
				else if(this.type==_TYPE_STRING) str=this.field+"='"+quote(this.value)+"'";
				else if(this.type==_TYPE_DATE) str=this.field+"='"+quote(this.value)+"'";
				break;
			case _CON_NOTEQUAL://<>
				if(this.type==_TYPE_NUM) str=this.field+"<>"+this.value;
				else if(this.type==_TYPE_STRING) str=this.field+"<>'"+quote(this.value)+"'";
				else if(this.type==_TYPE_DATE) str=this.field+"<>'"+quote(this.value)+"'";
				break;
			case _CON_BIGGER://>
				if(this.type==_TYPE_NUM) str=this.field+">"+this.value;
				else if(this.type==_TYPE_STRING) str=this.field+">'"+quote(this.value)+"'";
				else if(this.type==_TYPE_DATE) str=this.field+">'"+quote(this.value)+"'";
				break;
			case _CON_SMALLER://<
				if(this.type==_TYPE_NUM) str=this.field+"<"+this.value;
				else if(this.type==_TYPE_STRING) str=this.field+"<'"+quote(this.value)+"'";
				else if(this.type==_TYPE_DATE) str=this.field+"<'"+quote(this.value)+"'";
				break;
			case _CON_LIKE://like
				// Wraps the value in % on both sides so it matches anywhere in the column; for
				// example, value ab gives t.name like '%ab%'. Only string and formula types
				// produce text for like.
				if(this.type==_TYPE_STRING) str=this.field+" like '%"+quote(this.value)+"%'"; //全模糊
				else if(this.type==_TYPE_GONGSHI_STR) str=this.field+" like '%"+quote(this.value)+"%'"; //全模糊
				break;
			case _CON_IS_NULL://=null
				// The null tests ignore value completely, so value may be null for these codes.
				if(this.type==_TYPE_STRING) str=this.field+" is null";
				else if(this.type==_TYPE_DATE) str=this.field+" is null";
				else if(this.type==_TYPE_NUM) str=this.field+" is null";
				break;
			case _CON_IS_NOT_NULL://!=null
				if(this.type==_TYPE_STRING) str=this.field+" is not null";
				else if(this.type==_TYPE_DATE) str=this.field+" is not null";
				else if(this.type==_TYPE_NUM) str=this.field+" is not null";
				break;
			case _CON_BETWEEN://between
				// Parenthesised so it stays a single term when joined with "and"; for example,
				// values 1 and 9 give (t.age between 1 and 9).
				if(this.type==_TYPE_NUM) str="("+this.field+" between "+this.value+" and "+this.value2+")";
				else if(this.type==_TYPE_STRING || this.type==_TYPE_DATE) str="("+this.field+" between '"+quote(this.value)+"' and '"+quote(this.value2)+"'"+")";
				break;
			case _CON_BIGGER_EQUAL://>=
				if(this.type==_TYPE_NUM) str=this.field+">="+this.value;
				else if(this.type==_TYPE_STRING) str=this.field+">='"+quote(this.value)+"'";
				else if(this.type==_TYPE_DATE) str=this.field+">='"+quote(this.value)+"'";
				break;
			case _CON_SMALLER_EQUAL://<=
				if(this.type==_TYPE_NUM) str=this.field+"<="+this.value;
				else if(this.type==_TYPE_STRING) str=this.field+"<='"+quote(this.value)+"'";
				else if(this.type==_TYPE_DATE) str=this.field+"<='"+quote(this.value)+"'";
				break;
			// For numbers {1,2} this builds ( t.id in (1,2) ), adding a comma after every element
			// except the last. invalue must be non-null here, and isValid checks that for the in
			// code.
			case _CON_IN:
			{
				//设置括号，值之间用逗号分隔，字符和日期值用单引号括起（值中的单引号双写转义）
				String combineV = "( ";
				if(this.type==_TYPE_NUM)
				{
					combineV+=this.field+" in (";
					for(int i=0;i<this.invalue.length;i++){
						combineV+=this.invalue[i];
						if(i<this.invalue.length-1)	combineV+=",";
					}
					combineV+=") )";
					str=combineV;
				}
				else if(this.type==_TYPE_STRING)
				{
					combineV+=this.field+" in (";
					for(int i=0;i<this.invalue.length;i++){
						combineV+="'"+quote(this.invalue[i])+"'";
						if(i<this.invalue.length-1)	combineV+=",";
					}
					combineV+=") )";
					str=combineV;
				}
				else if(this.type==_TYPE_DATE)
				{
					combineV+=this.field+" in (";
					for(int i=0;i<this.invalue.length;i++){
						combineV+="'"+quote(this.invalue[i])+"'";
						if(i<this.invalue.length-1) combineV+=",";
					}
					combineV+=") )";
					str=combineV;
				}
			}
			break;
		}
		return str;
	}
	
	/**
	 * 该条where条件是否有效可用
	 * @return
	 */
	public boolean isValid(){
		//1、检测type
		if(!this.isTypeValid()) return false;
		
		//2、检测con
		if(!this.isConValid()) return false;
		
		//3、field不能为空
		if(this.field==null || this.field.equals("")) return false;
		
		//4、type为num时，不能使用like等模糊类比较条件
		if(this.type==_TYPE_NUM && this.con==_CON_LIKE) return false;
		
		//5、between时需要2个值
		if(this.con==_CON_BETWEEN && (this.value==null || this.value.equals("") || this.value2==null || this.value2.equals(""))) return false;
		
		//6、in,需要一个值数组
		if(this.con==_CON_IN && (this.invalue==null || this.invalue.length==0)) return false;
		
		//7、type为num时，值必须为数字
		if(this.type==_TYPE_NUM && !this.isNumValuesValid()) return false;
		
		// Reached only when every check above passes. getStmt can still return an empty string for
		// a type and code pairing it does not build.
		return true;
	}
	
	/**
	 * 字符值中的单引号双写转义
	 */
	private static String quote(String v){
		// A null value comes back as null, and getStmt then writes it as the text null between the
		// quotes.
		return v==null ? null : v.replace("'", "''");
	}
	
	/**
	 * 判断字符串是否为数字
	 */
	private static boolean isNumber(String v){
		// Trims, then parses with BigDecimal, so "12", " 3.5 " and "1e3" pass, while "", "abc" and
		// null fail.
		if(v==null) return false;
		try{
			new java.math.BigDecimal(v.trim());
			return true;
		}catch(NumberFormatException e){
			return false;
		}
	}
	
	/**
	 * type为num时检测所用值是否均为数字
	 */
	private boolean isNumValuesValid(){
		// Relies on isValid having already rejected a null or empty array for in, so the loop
		// below can read invalue.length.
		switch(this.con){
			case _CON_IS_NULL:
			case _CON_IS_NOT_NULL:
				return true;
			case _CON_BETWEEN:
				return isNumber(this.value) && isNumber(this.value2);
			case _CON_IN:
				for(int i=0;i<this.invalue.length;i++){
					if(!isNumber(this.invalue[i])) return false;
				}
				return true;
			// Every other code checks the single value, including like, which isValid has already
			// rejected for numbers.
			default:
				return isNumber(this.value);
		}
	}
	
	/**
	 * 检测type是否合法
	 * @return
	 */
	private boolean isTypeValid(){
		// Accepts exactly the four type codes 1 to 4; any other short, such as 0, makes isValid
		// false.
		if(this.type==_TYPE_NUM || this.type==_TYPE_STRING || this.type==_TYPE_DATE || this.type==_TYPE_GONGSHI_STR ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 检测con是否合法
	 * @return
	 */
	private boolean isConValid(){
		// Accepts all eleven comparison codes, 1 to 11.
		if(this.con==_CON_EQUAL || this.con==_CON_NOTEQUAL || this.con==_CON_BIGGER 
				|| this.con==_CON_SMALLER || this.con==_CON_BETWEEN || this.con==_CON_IS_NOT_NULL 
				|| this.con==_CON_IS_NULL || this.con==_CON_LIKE || this.con==_CON_BIGGER_EQUAL
				|| this.con==_CON_SMALLER_EQUAL || this.con==_CON_IN){
			return true;
		}else{
			return false;
		}
	}
}
