/*
 * Collects where conditions in a list and joins the valid ones into one where clause for a query
 * whose table alias is t. The add methods either take a ready-made WhereCondition or build one
 * with a fixed type and code. getWhereStmt then walks the list in insertion order and silently
 * skips any condition whose isValid is false. reset empties the list so the same object can build
 * another clause.
 */
package ssin.hibernate;

import java.util.ArrayList;
import java.util.List;

/**
 * 产生查询项，简化查询条件构造流程<br/>
 * 1、定义各项where条件列表<br/>
 * 2、提供各项where条件增加方法<br/>
 * 3、提供本where列表生成where查询语句<br/>
 * 4、清除本列表内容<br/>
 */

public class WhereGnr {
	
	//比较条件简写
	public static final short _equal=WhereCondition._CON_EQUAL;
	public static final short _notequal=WhereCondition._CON_NOTEQUAL;
	public static final short _bigger=WhereCondition._CON_BIGGER;
	public static final short _smaller=WhereCondition._CON_SMALLER;
	public static final short _like=WhereCondition._CON_LIKE;
	public static final short _isnull=WhereCondition._CON_IS_NULL;
	public static final short _isnotnull=WhereCondition._CON_IS_NOT_NULL;
	public static final short _biggerequal=WhereCondition._CON_BIGGER_EQUAL;
	public static final short _smallerequal=WhereCondition._CON_SMALLER_EQUAL;
	
	/**
	 * Insertion order is the order of the "and" terms.
	 */
	private List<WhereCondition> list; //where列表
	
	/**
	 * 构造函数，初始化list列表信息
	 */
	public WhereGnr(){
		// The list starts empty, so getWhereStmt returns "" until something is added.
		list = new ArrayList<WhereCondition>();
	}
	
	/**
	 * 添加WhereCondition对象到list列表
	 * @param wc
	 */
	public void add(WhereCondition wc){
		// wc must not be null, because getWhereStmt calls isValid on every entry.
		list.add(wc);
	}
	
	/**
	 * 添加一个where子句字段
	 * @param field
	 * @param type
	 * @param con
	 * @param value
	 * @param value2
	 * @param invalue
	 */
	public void add(String field,short type, short con, String value, String value2,String[] invalue){
		WhereCondition wc = new WhereCondition(field,type,con,value,value2,invalue);
		this.list.add(wc);
	}
	
	/**
	 * 添加一个数字类型where子句字段，普通比较条件
	 * @param field
	 * @param con
	 * @param value
	 */
	public void addNum(String field, short con, String value){
		// Passes null for value2 and the array, so with the between or in code this condition
		// fails isValid and is dropped from the clause.
		WhereCondition wc = new WhereCondition(field, WhereCondition._TYPE_NUM, con, value, null,null);
		this.list.add(wc);
	}
	
	public void addStr(String field, short con, String value){
		// Same as addNum, but the value is quoted as a string in the generated text.
		WhereCondition wc = new WhereCondition(field, WhereCondition._TYPE_STRING, con, value, null,null);
		this.list.add(wc);
	}
	
	/**
	 * between专用
	 */
	public void addNumBetween(String field,String value,String value2){
		// isValid later requires both values to be non-empty numbers; otherwise the term is left
		// out without notice.
		WhereCondition wc = new WhereCondition(field, WhereCondition._TYPE_NUM, WhereCondition._CON_BETWEEN, value, value2,null);
		this.list.add(wc);
	}
	
	/**
	 * between专用
	 */
	public void addStrBetween(String field,String value,String value2){
		WhereCondition wc = new WhereCondition(field, WhereCondition._TYPE_STRING, WhereCondition._CON_BETWEEN, value, value2,null);
		this.list.add(wc);
	}
	
	/**
	 * The array must be non-empty and every element must parse as a number, or the term is
	 * dropped.
	 */
	public void addNumIn(String field,String[] invalue){
		WhereCondition wc = new WhereCondition(field, WhereCondition._TYPE_NUM, WhereCondition._CON_IN, null, null,invalue);
		this.list.add(wc);
	}
	
	public void addStrIn(String field,String[] invalue){
		WhereCondition wc = new WhereCondition(field, WhereCondition._TYPE_STRING, WhereCondition._CON_IN, null, null,invalue);
		this.list.add(wc);
	}
	
	/**
	 * 将where列表转化为一条sql where语句并返回
	 * @return
	 */
	public String getWhereStmt(){
		// An empty list gives an empty string, with no trailing space.
		if(this.list.size()==0) return "";
		int size = this.list.size();
		// Only the first valid condition gets the " where " prefix, so invalid entries in front
		// leave no stray "and". For example, t.age>18 followed by t.name like '%a%' gives " where
		// t.age>18 and t.name like '%a%' ".
		boolean firstflag = true;
		String str = "";
		WhereCondition tmp;
		for(int i=0;i<size;i++){
			tmp = this.list.get(i);
			
			if(tmp.isValid()){
				if(firstflag) {
					str = " where "+tmp.getStmt();
					firstflag = false;
				}else{
					str += " and "+tmp.getStmt();
				}
			}
		}
		// The trailing space lets callers append more query text directly. When no condition in a
		// non-empty list is valid, the result is just this single space.
		str+=" ";
		return str;
	}
	
	/**
	 * 清空列表，准备另做一次where语句构建
	 */
	public void reset(){
		this.list.clear();
	}
}
