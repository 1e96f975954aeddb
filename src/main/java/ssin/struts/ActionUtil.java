/*
 * Copies request parameters into bean properties through commons-beanutils and supplies the
 * reflective helpers that copying needs. getPropNames walks a bean's readable properties and their
 * nested paths, and putParamsToBean sets each path that has a matching parameter. loadProperty
 * instead walks the parameters and keeps those whose first segment is a declared field. Both end
 * in setProperty, which creates missing intermediate objects, converts date strings through toDate
 * and ignores any path with a class segment. Errors are logged or turned into null or false rather
 * than thrown.
 */
package ssin.struts;

import java.beans.PropertyDescriptor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

import ssin.util.Log;
import ssin.util.MyStringUtil;

/**
 * 基于commons-beanutils的工具类
 * 用于把请求参数注入到bean的属性中
 */
public class ActionUtil {	
	/**
	 * Property names left out of getPropNames, matched ignoring case.
	 */
	private static String[] exclusiveArray={"class","infinite","naN","callback"};
	/**
	 * @param propname
	 * @return
	 */
	private static boolean isInExclusiveArray(String propname){
		for(int i=0;i<exclusiveArray.length;i++){
			if(propname.equalsIgnoreCase(exclusiveArray[i])) return true;
		}
		
		return false;
	}
	
	private static boolean hasClassSegment(String propname){
		String[] parts=propname.split("\\.");
		for(int i=0;i<parts.length;i++){
			if(parts[i].trim().equalsIgnoreCase("class")) return true;
		}
		return false;
	}
    /**
     * Existence is tested by reading the property: any exception, such as a missing getter or a
     * null step in a nested path, is logged and gives false.
     */
    public static boolean isPropertyExist(Object bean,String propertyname){
        boolean flag=false;
        
        try {
            if(propertyname.indexOf(".")==-1)
                BeanUtils.getProperty(bean, propertyname);
            else
                BeanUtils.getNestedProperty(bean, propertyname);
            flag=true;
        } 
        catch (Exception e) {
            Log.error(e, ActionUtil.class);
            flag=false;
        }
        return flag;
    }
    
    /**
     * 内部类的情况也说明了<br/>
     * 如DO类含内部VO类<br/>
     * 则可以获取如userdo.userloginvo这样的属性名<br/>
     * @param bean
     * @return
     */
    public static String[] getPropNames(Object bean){
    	if(bean==null) return null;
    	
    	try {
    		List<String> list=new ArrayList<String>();	
    		PropertyDescriptor[] origDescriptors=PropertyUtils.getPropertyDescriptors(bean);
    		String propname;
    		if(origDescriptors!=null && origDescriptors.length>0){
    			for(int i=0;i<origDescriptors.length;i++){
    				propname=origDescriptors[i].getName();
    				if(!isInExclusiveArray(propname)) list.add(propname);
    			}
    		}
    		
    		//把属性名的层级地址也加上,如user.loginvo这样的
    		Map<Object,Object> expanded=new IdentityHashMap<Object,Object>();//已展开的对象：子对象回指父对象时不再展开
    		// The root is marked first, so a child whose property points back to the bean is not
    		// expanded again.
    		expanded.put(bean, bean);
    		// The list grows while it is walked, so appended paths such as a.b are expanded in
    		// turn into a.b.c, which gives nested names to any depth; the identity map ends cycles
    		// because an instance already seen is never expanded twice.
    		for(int i=0;i<list.size();i++){
    			try {
	    			String  curprop=list.get(i);
	    			Object propValue=PropertyUtils.getProperty(bean, curprop);
	    			// expanded.put returns non-null when this exact instance was already expanded,
	    			// which skips it; null values have no properties to list.
	    			if(propValue==null || expanded.put(propValue, propValue)!=null) continue;
	    			
	    			PropertyDescriptor[] pds=PropertyUtils.getPropertyDescriptors(propValue);
	    			if(pds==null || pds.length<1) continue;
	    			
	    			for(int j=0;j<pds.length;j++){
	    				propname=pds[j].getName();	
	    				if(!isInExclusiveArray(propname)) list.add(curprop+"."+propname);
	    			}
	    			
    			}
    			catch(Exception failure){
				}	    			
    		}
    		
    		
    		
    		// A bean with no readable properties gives null rather than an empty array.
    		if(list.size()==0) return null;
    		String[] array=new String[list.size()];
    		for(int i=0;i<array.length;i++){
    			array[i]=list.get(i);
    		}
    		
    		list.clear();
    		
    		return array;
        } 
    	catch (Exception e) {
        	Log.error(e,ActionUtil.class);
        	return null;
		}
        
    }
    
    public static Class getPropType(Object bean,String property){
    	try {
    		return PropertyUtils.getPropertyType(bean, property);
    	} 
    	catch (Exception e) {
    		return null;
		}
    }
    
    /**
     * to get the property type in String<br/>
     * not the Class<br/>
     * @param bean
     * @param property
     * @return
     */
    public static String getPropTypeStr(Object bean,String property){
    	try {
    		// Class.toString gives forms such as class java.util.Date, interface java.util.List or
    		// int. Only the class prefix, six characters with its space, is stripped, so interface
    		// types keep their prefix and newOne cannot load them.
    		String str=PropertyUtils.getPropertyType(bean, property).toString();
    	
    		//如果类型属于java的正式类类型则显示时需要去掉class
    		if(str.startsWith("class"))
    			str=str.substring(6);
    		
    		return str;
    	} 
    	catch (Exception e) {
    		return null;
		}
    }
    
    public static Object getProperty(Object bean,String propertyname){
    	try {
    		return PropertyUtils.getProperty(bean, propertyname);
        } 
        catch (Exception e) {
        	return null;
        }
    }
    
    
    /**
     * 设置属性
     * 如userbean.loginbean.ta这样的属性名
     * 会先生成loginbean实例
     * 再设置loginbean的ta属值
     * @param bean
     * @param propertyname
     * @param value
     */
    public static void setProperty(Object bean,String propertyname,Object value) {
        try { 
        	if(bean==null) return;
        	
        	// Any path with a segment named class is ignored.
        	if(hasClassSegment(propertyname)) return;
        	
        	if(propertyname.indexOf(".")==-1){
	            BeanUtils.setProperty(bean, propertyname, value);
	            return;
        	}
        	
        	String[] proparray=ActionUtil.getArrayFromStrByChar(propertyname, ".");
        	if(proparray==null) return;
        	
        	String path=null;//到当前这一层为止的属性路径，如 a、a.b
        	// Only the leading segments are walked. For user.login.name the paths user and then
        	// user.login are checked, and each one that is null gets a new instance of its
        	// declared type before the leaf is set.
        	for(int i=0;i<proparray.length-1;i++){//最要一个名字不是虚属性所以不参于计算
        		path=(path==null)?proparray[i]:path+"."+proparray[i];
        		String prop=getPropTypeStr(bean, path);
        		// A path whose type cannot be read stops the creation of further intermediates.
        		if(prop==null) break;
        		
        		//如何确定是否已生成实例,需要先get再判断是否为空则再生成
        		Object obj=getProperty(bean, path);//这里要求bean中方法名为public
        		if(obj==null){
        			// newOne needs a no-argument constructor of the declared type; when it returns
        			// null, nothing is set for this path.
        			obj=newOne(prop);
        			if(obj!=null)
        				BeanUtils.setProperty(bean, path, obj);
        		}
        	}
        	String propstr_class=getPropTypeStr(bean, propertyname);
        	if(propstr_class==null) return;
        	// A String bound for a java.util.Date property is parsed with toDate first, and a
        	// string that toDate cannot parse sets null.
        	if(value.getClass().toString().equals("class java.lang.String")
        	   && propstr_class.equals("java.util.Date")){
        		Date d=ActionUtil.toDate(value.toString());
        		BeanUtils.setProperty(bean, propertyname, d);
        		
        		return;
        	}
            BeanUtils.setProperty(bean, propertyname, value);
        }
        catch (Exception e) {
        	// Failures are only logged; the caller gets no signal.
        	Log.error("Can't set property '"+propertyname+"' to bean '"+
        			   bean.getClass().getName()+
        			   "' for error : "+
        			   e.getMessage(),
        			   ActionUtil.class);
        }
    }
    
    /**
     * @param clsName
     * @return
     */
    public static Object newOne(String clsName){
    	try {
			Object obj=Class.forName(clsName).newInstance();
			return obj;
		} 
    	catch (Exception e) {
			return null;
		}
    }
    
    public static String[] getArrayFromStrByChar(String str,String c){
		// StringTokenizer treats every character of c as a delimiter and drops empty tokens, so
		// a..b gives [a, b], and a string with no tokens gives null.
		StringTokenizer token=new StringTokenizer(str,c);
		int count=token.countTokens();
		String[] array=null;
		
		if(count>0){
			array=new String[count];
			int i=0;
			while(token.hasMoreTokens()){
				array[i]=new String(token.nextToken());
				i++;
			}
			return array;
		}
		
		return array;
	}
    
    /**
     * @param s
     * @return
     */
	public static Date toDate(String s) {
		if(s==null || s.length()==0) return null;

		String sformat="";
		// Pattern choice: a dash and a colon mean date with time, and a dash alone means date
		// only. Neither means compact digits, where exactly eight characters is date only and any
		// other length is date with time. A colon without a dash, or a dash only at index 0,
		// matches no case and leaves the pattern empty.
		if(s.indexOf("-")>0 && s.indexOf(":")>0) sformat="yyyy-MM-dd HH:mm:ss";
		if(s.indexOf("-")>0 && s.indexOf(":")==-1) sformat="yyyy-MM-dd";
		if(s.indexOf("-")==-1 && s.indexOf(":")==-1){
			
			if(s.length()==8) sformat="yyyyMMdd";
			else sformat="yyyyMMddHHmmss";
		}
		
		SimpleDateFormat tempsf = new SimpleDateFormat(sformat);
		
		try {
			return tempsf.parse(s);
		} 
		catch (ParseException e) {
			// Unparseable input gives null instead of an exception.
			return null;
		}

	}
	
	/**
	 * @param bean
	 * @param context
	 */
	public static void putParamsToBean(Object bean,ActionContext context){
		// The nested names from getPropNames let parameters such as user.name reach inner objects.
		String[] propNames=getPropNames(bean);
    	if(propNames==null || propNames.length==0) return;
    	
    	for(int i=0;i<propNames.length;i++){
    		if(context.getParameter(propNames[i])!=null)
    			setProperty(bean, propNames[i], context.getParameter(propNames[i]));
    	}
    }
	

	//属性名中不能包括这些非业务的参数名称
	private static final String[] loadPropertyExceptionArray={"ActM","ActMth","ActionMethod","ActC","ActCls","ActionClass"};
    /**
     * 依据bean中属性名的个数来遍历页面参数
     * 想把些所参数都装入到bean中。
     * 	(注bean中的属在属变量中不能含以下非业务保留字样的属名：
     * ActM
ActMth
ActionMethod
ActC
ActCls
ActionClass )    
     * 	
     * @param bean
     */
    public static void loadProperty(ActionContext context,Object bean){
    	if(bean==null) return;
    	
    	//获取请求的参数名称
    	String[] paramNames=context.getAllParameterNames();
    	// getAllParameterNames never returns null, so only emptiness is checked here.
    	if(paramNames.length==0) return;
    	
    	//获取bean中的类属名称
    	String[] propNames=ReflectUtil.getDeclaredFieldsNames(bean.getClass());
    	// getDeclaredFieldsNames gives null for a class with no declared fields; only fields
    	// declared on the bean's own class count, not inherited ones.
    	if(propNames==null) return;
    	
    	for(int i=0;i<paramNames.length;i++){
    		String curParamName=paramNames[i];
    		
    		if(curParamName.equals("")) continue;
    		//curParamName 是Action中代码为过程控制使用而不是业务代码在DO类中不存在所以不能赋值
    		if(MyStringUtil.isInArrayIgnoreCase(loadPropertyExceptionArray, curParamName)) continue;
    		
    		//参数名中含"."时按嵌套属性处理,其首段须是bean中声明的属性,否则整个名称须是bean中声明的属性
    		int dotIndex=curParamName.indexOf(".");
    		// For user.name the head is user, and the parameter is applied only if the bean
    		// declares a field named user, compared ignoring case.
    		String headName=dotIndex<0 ? curParamName : curParamName.substring(0, dotIndex);
    		if(!MyStringUtil.isInArrayIgnoreCase(propNames, headName)) continue;
    		if(hasClassSegment(curParamName)) continue;

           	//把请求参数赋到实例中
    		setProperty(bean, curParamName, context.getParameter(curParamName));

    	}
    	
    }
}
