/*
 * Reflection helpers: building accessor names, calling beanutils set and copy with errors logged,
 * and looking up declared fields and methods with fallback results instead of exceptions.
 * putParamsToBean and getDeclaredFieldsNames work only from fields declared directly on a class,
 * and ActionContext.putParamsToBean2 and ActionUtil.loadProperty depend on them.
 */
package ssin.struts;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.beanutils.BeanUtils;

import ssin.util.Log;

public class ReflectUtil {
	/**
	 * Upper-cases only the first character, so name gives getName and x gives getX; a null or
	 * empty name gives null.
	 */
	public static String theGettorName(String field){
		if(field==null || field.equals("")) return null;
		
		String firstchar=field.substring(0,1);
		String restchar=field.substring(1,field.length());
		
		return "get"+firstchar.toUpperCase()+restchar;
	}
	
	public static String theSettorName(String field){
		if(field==null || field.equals("")) return null;
		
		String firstchar=field.substring(0,1);
		String restchar=field.substring(1, field.length());
		
		return "set"+firstchar.toUpperCase()+restchar;
	}
	
	public static void setProperty(Object bean,String attr,Object value){
		try {
			BeanUtils.setProperty(bean, attr, value);
		} 
		catch (Exception e) {
			Log.error(e, ReflectUtil.class);
		}
	}
	
	/**
	 * 把from的属性值复制到to
	 * @param from
	 * @param to
	 */
	public static void copyProperties(Object from,Object to){
		try {
			// BeanUtils takes the destination first, so the arguments are swapped here to keep
			// this method's from-then-to order.
			BeanUtils.copyProperties(to, from);
		}
		catch (IllegalAccessException e) {
			Log.error(e, ReflectUtil.class);
		}
		catch (InvocationTargetException e) {
			Log.error(e, ReflectUtil.class);
		}
	}
	
	/**
	 * 注：提供给Action那里赋值的
	 * @param cls
	 * @param bean
	 * @param context
	 */
	public static void putParamsToBean(Class cls,Object bean,ActionContext context){
	
		// Only fields declared on cls are read, so fields inherited from a superclass are never
		// filled.
		Field[] fies=cls.getDeclaredFields();
    	for(Field f:fies){
    		if(context.getParameter(f.getName())!=null)
    			setProperty(bean, f.getName(), context.getParameter(f.getName()));
    	}
    }
	
	public static String[] getDeclaredFieldsNames(Class cls){
    	Field[] fies=cls.getDeclaredFields();
    	// A class with no declared fields gives null rather than an empty array.
    	if(fies==null || fies.length==0) return null;
    	
    	String array[]=new String[fies.length];
    	for(int i=0;i<array.length;i++){
    		array[i]=fies[i].getName();
    	}
    	return array;
    }
	
	public static void say(String str){
		Log.info(str);
	}
	
	public static Method[] getDeclaredMethods(Object obj){
		return getDeclaredMethods(obj.getClass());
	}
	
	public static Method[] getDeclaredMethods(Class cls){
		Method[] methods=null;
		methods=cls.getDeclaredMethods();
		return methods;
	}
	
	/**
	 * @param cls
	 * @param methodName
	 * @return
	 */
	public static Method getDeclaredMethod(Class cls,String methodName){
		try{
			// Only methods declared on cls are searched, and the first one with the name is
			// returned; with overloads, getDeclaredMethods does not fix which one comes first.
			Method[] methods=cls.getDeclaredMethods();
			for(Method method:methods){
				if(method.getName().equals(methodName))
					return method;
			}
			
			return null;
		}
		catch(Exception failure){
			failure.printStackTrace();
			return null;
		}
	}
	
	public static Method getDeclaredMethod(Object obj,String methodName){
		return getDeclaredMethod(obj.getClass(),methodName);
	}
	
	public static Class[] getParamsClass(Class cls,String methodName){
		Method method = getDeclaredMethod(cls,methodName);
		// A missing method gives an empty array here and Object.class in getReturnClass, so
		// callers never get null.
		if(method==null) return new Class[0];
		
		return method.getParameterTypes();
	}
	
	public static Class[] getParamsClass(Class cls,Method method){
		if(method==null) return new Class[0];
		
		return method.getParameterTypes();
	}
	
	public static Class getReturnClass(Class cls,String methodName){
		Method method=getDeclaredMethod(cls,methodName);
		if(method==null) return Object.class;
		 
		return method.getReturnType();
	}
	
	public static Class getReturnClass(Class cls,Method method){
		if(method==null) return Object.class;
		
		return method.getReturnType();
	}
	
}
