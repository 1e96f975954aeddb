/*
 * Invokes a method chosen by name at run time through reflection, either on an object's class or
 * on a given Class. Types and values come as parallel arrays or inside a DMCArgHolder. Reflection
 * exceptions are not caught and pass to the caller.
 */
package ssin.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DynamicMethodCall
{
  //关注class的反射

  //对象反射类的指定方法
  //如果方法是静态的，这个方法也可以用
  //返回方法运行结果
  public static Object dynaCall(Object obj,String methname,Class[] argtypes,Object[] args)
  throws SecurityException, NoSuchMethodException, IllegalArgumentException,
  IllegalAccessException, InvocationTargetException
  {
    // getMethod finds only public methods, inherited ones included, and needs the exact declared
    // parameter types.
    Method meth = obj.getClass().getMethod(methname, argtypes);
    // An exception thrown by the called method arrives wrapped in InvocationTargetException.
    return meth.invoke(obj, args);
  }
  //类反射调用,作用大致跟上边一个方法相同
  //obj为对象的应该是Class
  public static Object dynaCall(Class cls,String methname,Class[] argtypes,Object[] args)
  throws SecurityException, NoSuchMethodException, IllegalArgumentException,
  IllegalAccessException, InvocationTargetException
  {
    Method meth = cls.getMethod(methname,argtypes);
    return meth.invoke(cls, args);//反射方法为静态的时候，第一个参数会被忽略
  }
  //参数类型和值放到DMCArgHolder对象中传入
  public static Object dynaCall(Object obj,String methname,DMCArgHolder ah)
  throws SecurityException, NoSuchMethodException, IllegalArgumentException,
  IllegalAccessException, InvocationTargetException
  {
    // With no holder, null types mean an empty parameter list, so only a public no-argument method
    // matches. The null argument array then fits that call.
    Method meth = obj.getClass().getMethod(methname, ah!=null?ah.getArgTypes():null);
    return meth.invoke(obj, ah!=null?ah.getArgValues():null);
  }
  //类反射如上
  public static Object dynaCall(Class cls,String methname,DMCArgHolder ah)
  throws SecurityException, NoSuchMethodException, IllegalArgumentException,
  IllegalAccessException, InvocationTargetException
  {
    Method meth = cls.getMethod(methname, ah!=null?ah.getArgTypes():null);
    return meth.invoke(cls, ah!=null?ah.getArgValues():null);
  }
}
