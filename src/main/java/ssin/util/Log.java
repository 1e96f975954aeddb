/*
 * Static facade over log4j that caches one Logger per name and gates each level with a public
 * flag. Every public overload resolves a Logger, defaulting to default_name, and passes it to the
 * private doX method for that level, optionally with a source class. The source class name is
 * prefixed to the message in parentheses. The exception variants log the message and then each
 * stack frame as a separate error line.
 */
package ssin.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class Log
{
  //缺省的log名
  public static String default_name = "ssin";
  
  /**
   * A ConcurrentHashMap allows concurrent lookups. Entries are never removed, so each distinct
   * name stays cached.
   */
  private static Map<String, Logger> map = new ConcurrentHashMap<String, Logger>();

  private static Logger getLogger(String name)
  {
    if(map.containsKey(name))return map.get(name);
    Logger log4j = Logger.getLogger(name);
    map.put(name, log4j);
    return log4j;
  }
  
  /**
   * These switches are checked before log4j's own level settings. Debug is off until _useDebug is
   * set to true, whatever log4j is configured to allow.
   */
  public static boolean _useDebug = false;
  public static boolean _useInfo = true;
  public static boolean _useWarn = true;
  public static boolean _useError = true;
  private static void doDebug(Logger log4j,Class cls,String str)
  {
    if(_useDebug == false) return;

    if(cls != null) log4j.debug("(" + cls.getName() + ")" + str);
    else log4j.debug(str);
  }
  private static void doInfo(Logger log4j,Class cls,String str)
  {
    if(_useInfo == false) return;
    if(cls != null) log4j.info("(" + cls.getName() + ")" + str);
    else log4j.info(str);
  }
  private static void doWarn(Logger log4j,Class cls,String str)
  {
    if(_useWarn == false) return;
    if(cls != null) log4j.warn("(" + cls.getName() + ")" + str);
    else log4j.warn(str);
  }
  private static void doError(Logger log4j,Class cls,String str)
  {
    if(_useError == false) return;
    if(cls != null) log4j.error("(" + cls.getName() + ")" + str);
    else log4j.error(str);
  }
  /**
   * Only this exception's own frames are written, as one line each, and the cause chain is not
   * walked. A null cls drops the class prefix.
   */
  private static void doError(Logger log4j,Class cls,Exception e)
  {
    if(_useError == false) return;
    StackTraceElement[] ste;
    if(cls != null)
    {
      log4j.error("(" + cls.getName() +")" +e.getMessage());
      ste = e.getStackTrace();
      for (int i = 0; i < ste.length; i++) log4j.error(ste[i].toString());
    }
    else
    {
      log4j.error(e.getMessage());
      ste = e.getStackTrace();
      for (int i = 0; i < ste.length; i++) log4j.error(ste[i].toString());
    }
  }


  //不带log名的方法使用缺省log名
  public static void debug(String str)
  {
    doDebug(getLogger(default_name),null, str);
  }
  public static void debug(String str,Class cls)
  {
    doDebug(getLogger(default_name),cls, str);
  }
  /**
   * The Object overloads call getClass on obj, so a null obj throws NullPointerException.
   */
  public static void debug(String str,Object obj)
  {
    doDebug(getLogger(default_name),obj.getClass(), str);
  }
  /**
   * A call with two String arguments resolves here rather than to the (String, Object) overload.
   * The first string is therefore the logger name, not the message.
   */
  public static void debug(String log4jname,String str)
  {
    doDebug(getLogger(log4jname),null, str);
  }
  public static void debug(String log4jname,String str,Class cls)
  {
    doDebug(getLogger(log4jname),cls, str);
  }
  public static void debug(String log4jname,String str,Object obj)
  {
    doDebug(getLogger(log4jname),obj.getClass(), str);
  }
  public static void info(String str)
  {
    doInfo(getLogger(default_name),null, str);
  }
  public static void info(String str,Class cls)
  {
    doInfo(getLogger(default_name),cls, str);
  }
  public static void info(String str,Object obj)
  {
    doInfo(getLogger(default_name),obj.getClass(), str);
  }
  public static void info(String log4jname,String str)
  {
    doInfo(getLogger(log4jname),null, str);
  }
  public static void info(String log4jname,String str,Class cls)
  {
    doInfo(getLogger(log4jname),cls, str);
  }
  public static void info(String log4jname,String str,Object obj)
  {
    doInfo(getLogger(log4jname),obj.getClass(), str);
  }
  public static void warn(String str)
  {
    doWarn(getLogger(default_name),null, str);
  }
  public static void warn(String str,Class cls)
  {
    doWarn(getLogger(default_name),cls, str);
  }
  public static void warn(String str,Object obj)
  {
    doWarn(getLogger(default_name),obj.getClass(), str);
  }
  public static void warn(String log4jname,String str)
  {
    doWarn(getLogger(log4jname),null, str);
  }
  public static void warn(String log4jname,String str,Class cls)
  {
    doWarn(getLogger(log4jname),cls, str);
  }
  public static void warn(String log4jname,String str,Object obj)
  {
    doWarn(getLogger(log4jname),obj.getClass(), str);
  }
  public static void error(String str)
  {
    doError(getLogger(default_name),null, str);
  }
  public static void error(String str,Class cls)
  {
    doError(getLogger(default_name),cls, str);
  }
  public static void error(String str,Object obj)
  {
    doError(getLogger(default_name),obj.getClass(), str);
  }
  public static void error(String log4jname,String str)
  {
    doError(getLogger(log4jname),null, str);
  }
  public static void error(String log4jname,String str,Class cls)
  {
    doError(getLogger(log4jname),cls, str);
  }
  public static void error(String log4jname,String str,Object obj)
  {
    doError(getLogger(log4jname),obj.getClass(), str);
  }
  public static void error(Exception e)
  {
    doError(getLogger(default_name),null, e);
  }
  public static void error(Exception e,Class cls)
  {
    doError(getLogger(default_name),cls, e);
  }
  public static void error(Exception e,Object obj)
  {
    doError(getLogger(default_name),obj.getClass(), e);
  }
  public static void error(String log4jname,Exception e)
  {
    doError(getLogger(log4jname),null, e);
  }
  public static void error(String log4jname,Exception e,Class cls)
  {
    doError(getLogger(log4jname),cls, e);
  }
  public static void error(String log4jname,Exception e,Object obj)
  {
    doError(getLogger(log4jname),obj.getClass(), e);
  }

}
