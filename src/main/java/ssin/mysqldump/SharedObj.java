package ssin.mysqldump;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import ssin.util.Log;

/**
 *  <pre>
 *  整个系统的一些通用函数类
 *  </pre>
 *  
 */
public class SharedObj
{
   /**一天毫秒数*/
   public static final long onedaymm = 86400000;   
   /**服务未安装*/
   public static final int _UnInstalled = 0;
   /**服务运行中*/
   public static final int _Running = 1;
   /**服务已停止*/
   public static final int _Stopped = 2;
   /**
    * 将Date转换为 String
    * @param d
    * @param format : "yyyy-MM-dd HH:mm:ss"
    * @return String
    */
   public static String datetoString(Date d,String format)
   {
      // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the default
      // time zone and locale.
      SimpleDateFormat tempsf = new SimpleDateFormat(format);
      return tempsf.format(d);
   }
   
   /**
    * 将String转换为 Date
    * @param str
    * @param format : "yyyy-MM-dd HH:mm:ss"
    * @return Date
    */
   public static Date stringtoDate(String str,String format)
   {
      SimpleDateFormat tempsf = new SimpleDateFormat(format);
      try
      {
         // Returns null when the text does not match the format, so callers must check.
         return tempsf.parse(str);
      }catch(ParseException e)
      {
         return null;
      }
   }   
   
   /**
    * 获取某天的后N天
    * @param d
    * @param n
    * @return Date
    */
   public static Date getNextNday(Date d,int n)
   {
      long time = d.getTime();
      // Adds n times exactly 86400000 ms, so across a daylight-saving change the wall-clock time
      // moves by an hour.
      Date newDate = new Date(time+onedaymm*n);
      return newDate;
   }
   
   /**
    * <pre>
    * 执行cmd命令
    * Return List<String>
    * 如果发生错误，返回null
    *  </pre>
    * @param cmd
    */
   public static List<String> actCMD(String cmd)
   {
      List<String> relist = null;         
      try
      {
         relist = new ArrayList<String>();
         // Runs through "cmd /c", so this works only on Windows and the whole string is read by
         // the cmd shell. cmd /c drops the first and the last quote of a line that starts with one,
         // so the line is wrapped in a pair of its own and quoted paths in it stay quoted.
         Process process = Runtime.getRuntime().exec("cmd /c \"" + cmd + "\"");
         LineNumberReader input = new LineNumberReader(
               new InputStreamReader(process.getInputStream()));
         String line = null;
         int count = 0;
         // Blocks until the process closes its output; blank lines are dropped after trimming.
         while ((line = input.readLine()) != null)
         {
            line = line.trim();
            if(line.equals(""))
               continue;
            relist.add(line);
            count++;
         }
         input.close();
         addErrors(process, relist);
         process.destroy();
      }catch(Exception e)
      {
         Log.error("actCMD error : " + e.getMessage(),SharedObj.class);         
         relist = null;
      }
      return relist;
   }//-------------------- end of actCMD ------------
   
   /**
    * 读完标准错误并等进程结束：退出码不为0时把标准错误各行（没有时为 "exit code N"）加到输出列表，
    * 让把任何输出当作失败的调用方看到；成功时标准错误（如警告）只写日志
    */
   static void addErrors(Process process, List<String> relist) throws Exception
   {
      List<String> errors = new ArrayList<String>();
      LineNumberReader err = new LineNumberReader(new InputStreamReader(process.getErrorStream()));
      String line = null;
      while ((line = err.readLine()) != null)
      {
         if(!line.trim().equals(""))
            errors.add(line.trim());
      }
      err.close();
      int exit = process.waitFor();
      for(String str : errors)
         Log.warn(str, SharedObj.class);
      if(exit != 0)
      {
         relist.addAll(errors);
         if(errors.size() == 0)
            relist.add("exit code " + exit);
      }
   }

   /**
    * 看端口是否被使用.
    * TCP连接中WAIT状态说明可以使用
    * 
    * @param port
    * @return  1 :  used
    *          0 :  not used
    *         -1 :  命令执行失败或无输出
    */
   public static int isPortInUse(int port)
   {
      // -1 means no output at all. Lines containing "WAIT" are ignored, so a port held only by
      // closing connections counts as free.
      List<String> list = actCMD("netstat -an");
      if(list == null || list.size() == 0)
         return -1;
      for(String str : list)
      {
         // The local address is the first column holding ':'; it must end in ":port".
         String local = null;
         for(String col : str.split("\\s+"))
         {
            if(col.indexOf(':') >= 0)
            {
               local = col;
               break;
            }
         }
         if(local != null && local.endsWith(":"+String.valueOf(port)) && str.indexOf("WAIT") < 0)
         {
            list.clear();
            return 1;
         }
      }   
      list.clear();
      return 0;
   }//-------------  end of isPortInUse ------------
   
   /**
    * Windows 服务的状态
    * @param serName
    * @return int : _UnInstalled , _Running , _Stopped
    */
   public static int getWinServiceState(String serName)
   {
      // Arguments go separately without a shell, so serName stays one argument even if it has
      // spaces.
      List<String> list = runCommand(Arrays.asList("sc", "query", serName));
      // No output at all is reported as not installed.
      if(list == null || list.size() == 0)
         return _UnInstalled;
      for(String str : list)
      {
         // The first deciding line wins; a STATE line with neither RUNNING nor STOPPED is skipped,
         // and without a later match the result is _UnInstalled.
         if(str.indexOf("OpenService FAILED") >= 0)
         {//The specified service does not exist as an installed service. 
            list.clear();
            return _UnInstalled;
         }else if(str.startsWith("STATE"))
         {// STATE              : 1  STOPPED
            if(str.indexOf("RUNNING") >= 0)
            {
               list.clear();
               return _Running;
            }else if(str.indexOf("STOPPED") >= 0)
            {
               list.clear();
               return _Stopped;
            }
         }
      }
      list.clear();
      return _UnInstalled;
   }//end of getWinServiceState 

   /**
    * 执行命令(参数列表)
    * 如果发生错误，返回null
    */
   private static List<String> runCommand(List<String> command)
   {
      List<String> relist = null;
      try
      {
         relist = new ArrayList<String>();
         Process process = new ProcessBuilder(command).start();
         LineNumberReader input = new LineNumberReader(
               new InputStreamReader(process.getInputStream()));
         String line = null;
         while ((line = input.readLine()) != null)
         {
            line = line.trim();
            if(line.equals(""))
               continue;
            relist.add(line);
         }
         input.close();
         process.destroy();
      }catch(Exception e)
      {
         Log.error("actCMD error : " + e.getMessage(),SharedObj.class);
         relist = null;
      }
      return relist;
   }
   
   /**
    * <pre>
    * 从按指定字符分割的 字符串 获取String数组
    * 如果没有分割出内容，返回null.
    *  </pre>
    * @param str     : @324#11$9&1324
    * @param delemit : @#$&
    * @return String []
    */
   public static String[] getArrayFromStrByChar(String str,String delemit) 
   {
      // Each character of delemit is a separate delimiter and runs of them never give empty
      // tokens, e.g. "@324#11$9&1324" with "@#$&" gives 324, 11, 9, 1324.
      StringTokenizer token= new StringTokenizer (str,delemit);
      int count =token.countTokens();

      String [] array=null;
      if (count<=0) return array;

      array=new String[count];
      int i=0;
      while (token.hasMoreTokens()) {
         array[i] = new String(token.nextToken());
         i++;
      }
      return array;
   }   //---- end of getArrayFromStrByChar ----      
   
   /**
    * <pre>
    * 获取 备份输出文件 的数据库名
    * 如果格式错误/非系统格式， 返回null
    *  </pre>
    * @param file
    * return String
    */
   public static String getDBName(File file)
   {
      if(file.exists() == false || file.isFile() == false)
         return null;
      String fname = file.getName();
      // SsinMysqlDump_onecard_1274263364470.sql
      if(fname.startsWith("SsinMysqlDump") == false)
         return null;
      if(fname.endsWith(".sql") == false)
         return null;
      // The name is what stands between "SsinMysqlDump_" and "_" plus the 13-digit dump time, e.g.
      // "SsinMysqlDump_one_card_1274263364470_t1.sql" gives one_card.
      java.util.regex.Matcher m = java.util.regex.Pattern.compile("SsinMysqlDump_(.+?)_\\d{13}(_.*)?\\.sql").matcher(fname);
      if(!m.matches())
         return null;
      return m.group(1);      
   }
   
   /**
    * <pre>
    * 获取 备份文件 的备份时间
    * 如果格式错误/非系统格式， 返回null
    *  </pre>
    * @param file
    * return Date
    */
   public static Date getDumpDate(File file)
   {
      if(file.exists() == false || file.isFile() == false)
         return null;
      String fname = file.getName();
      // SsinMysqlDump_onecard_1274263364470.sql
      if(fname.startsWith("SsinMysqlDump") == false)
         return null;
      if(fname.endsWith(".sql") == false)
         return null;
      String [] array = getArrayFromStrByChar(fname.substring(0,fname.indexOf('.')),"_");
      if(array == null)
         return null;
      if(array.length < 3)
         return null;
      //取文件的最后修改时间
      return new Date(file.lastModified());
   }
   //--end of class.
}
