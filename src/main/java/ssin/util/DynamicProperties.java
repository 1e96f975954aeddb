/*
 * Wraps Apache Commons BeanUtils and PropertyUtils to read, write, copy and list JavaBean
 * properties by name, convert strings and create objects by class name. Each method catches
 * failures, logs them through Log.error with this class as source, and returns null or false
 * instead of throwing.
 */
package ssin.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class DynamicProperties
{
  //判断实例中是否有某属性，属性所在可以多级，且名字中不可带特殊字符
  public static boolean isPropertyExist(Object bean,String propertyname)
  {
    boolean flag = false;
    try
    {
      // Existence is judged only by whether reading succeeds. A missing property, or a getter that
      // throws, therefore gives false and also writes an error log entry.
      BeanUtils.getProperty(bean,propertyname);
      flag = true;
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      flag = false;
    }
    return flag;
  }
  //将字符转化为其它类型对象
  public static Object convertStrToOtherType(String str,Class cls)
  {
    Object obj = null;
    try
    {
      // ConvertUtils chooses the converter registered for cls.
      obj = ConvertUtils.convert(str,cls);
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      obj = null;
    }
    return obj;
  }
  //将属性值作为字符返回,出错时记录日志并返回null
  public static String getProperty(Object bean,String propertyname)
  {
    try
    {
      // BeanUtils returns the value already converted to a String.
      return BeanUtils.getProperty(bean,propertyname);
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      return null;
    }
  }
  //当取得属性是数组型，但不清楚具体类型的时候用
  public static String[] getArrayProperty(Object bean,String propertyname)
  {
    try
    {
      return BeanUtils.getArrayProperty(bean,propertyname);
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      return null;
    }
  }
  //设置属性值
  public static void setProperty(Object bean,String propertyname,Object value)
  {
    try
    {
          BeanUtils.setProperty(bean, propertyname, value);
    }
    catch (Exception e)
    {
      Log.error(e, DynamicProperties.class);
    }
  }
  //拷贝属性方法
  public static void copyProperties(Object destbean,Object origbean)
  {
    try
    {
      // The destination comes first, the reverse of the argument order some copy APIs use. Only
      // the two checked exceptions are caught here, so runtime exceptions from BeanUtils still
      // reach the caller.
      BeanUtils.copyProperties(destbean, origbean);
    }
    catch (IllegalAccessException e)
    {
      Log.error(e, DynamicProperties.class);
    }
    catch (InvocationTargetException e)
    {
      Log.error(e, DynamicProperties.class);
    }
  }

  public static void copyProperty(Object destbean,String property,Object origbean)
  {
    try
    {
      // The third argument is the value to store in the named property of destbean, converted as
      // BeanUtils needs.
      BeanUtils.copyProperty(destbean, property, origbean);
    }
    catch (IllegalAccessException e)
    {
      Log.error(e, DynamicProperties.class);
    }
    catch (InvocationTargetException e)
    {
      Log.error(e, DynamicProperties.class);
    }
  }

  //获得属性类型
  public static Class getPropType(Object bean,String property)
  {
    try
    {
      return PropertyUtils.getPropertyType(bean,property);
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      return null;
    }
  }
  //取得对象的所有属性名
  public static String[] getPropNames(Object bean)
  {
    try
    {
    PropertyDescriptor[] origDescriptors =
       PropertyUtils.getPropertyDescriptors(bean);
      // Both getPropNames overloads return null, not an empty array, when no descriptors exist.
      if (origDescriptors != null && origDescriptors.length > 0)
      {
        String[] array = new String[origDescriptors.length];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = new String(origDescriptors[i].getName());
        }
        return array;
      }
      else return null;
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      return null;
    }
  }
  //取得类的所有属性名
  public static String[] getPropNames(Class cls)
  {
    try
    {
      PropertyDescriptor[] origDescriptors =
          PropertyUtils.getPropertyDescriptors(cls);
      if (origDescriptors != null && origDescriptors.length > 0)
      {
        String[] array = new String[origDescriptors.length];
        for (int i = 0; i < array.length; i++)
        {
          array[i] = new String(origDescriptors[i].getName());
        }
        return array;
      }
      else
      {
        return null;
      }
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      return null;
    }
  }
  //根据类名返回该类新的实例
  public static Object newOne(String clsName)
  {
    try
    {
      // Needs an accessible no-argument constructor. A missing class or a failed construction logs
      // the error and yields null.
      return Class.forName(clsName).newInstance();
    }
    catch(Exception e)
    {
      Log.error(e,DynamicProperties.class);
      return null;
    }
  }
}
