/*
 * Restores a MySQL database by running mysql.exe from a configured tools directory, with the dump
 * file fed in as its standard input. Callers set the connection fields through the setters and
 * then call restore. restore checks the tools directory and the input file, builds an argument
 * list and hands it to runCommand. runCommand starts the process, collects non-blank stdout lines
 * and, through SharedObj.addErrors, the stderr lines of a non-zero exit. restore returns true only
 * when that list comes back empty.
 */
package ssin.mysqldump;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import ssin.util.Log;

/**
 *  <pre>
 *  MySQL 数据库 恢复操作类
 *  说明:调用MysQL mysql.exe 工具 实现数据库恢复操作
 *  </pre>
 *  
 */
public class MysqlRestore
{
   /**MySQL ../bin路径*/
   private String dumpToolsDir;
   /**服务器IP，默认:127.0.0.1*/
   private String paramServerIp = "127.0.0.1";
   /**服务器端口，默认：3306*/
   private int paramServerPort = 3306;
   /**操作用户名，默认:root*/
   private String paramUsername = "root";
   /**用户密码*/
   private String paramPassword = "";

   public String getDumpToolsDir()
   {
      return dumpToolsDir;
   }

   public void setDumpToolsDir(String dumpToolsDir)
   {
      this.dumpToolsDir = dumpToolsDir;
   }

   public String getParamServerIp()
   {
      return paramServerIp;
   }

   public void setParamServerIp(String paramServerIp)
   {
      this.paramServerIp = paramServerIp;
   }

   public int getParamServerPort()
   {
      return paramServerPort;
   }

   public void setParamServerPort(int paramServerPort)
   {
      this.paramServerPort = paramServerPort;
   }

   public String getParamUsername()
   {
      return paramUsername;
   }

   public void setParamUsername(String paramUsername)
   {
      this.paramUsername = paramUsername;
   }

   public String getParamPassword()
   {
      return paramPassword;
   }

   public void setParamPassword(String paramPassword)
   {
      this.paramPassword = paramPassword;
   }

   /**
    * 参数是否正确
    * @return boolean
    */
   private boolean isParamValid()
   {
      // Both the directory and the mysql.exe inside it must exist. Each failure logs the path that
      // was checked and yields false, so restore stops before it looks at the input file.
      File dir = new File(this.dumpToolsDir);
      if(dir.exists() && dir.isDirectory())
      {
         File file = new File(dir,"mysql.exe");
         if(file.exists() && file.isFile())
         {
            return true;
         }else
         {
            Log.warn("File : " + this.dumpToolsDir + "/mysql.exe" + " is not correct!",this.getClass());
            return false;
         }
      }else
      {
         Log.warn("Directory : " + this.dumpToolsDir + " is not correct!",this.getClass());
         return false;
      }
   }
   
   /**
    * 进行恢复
    * @param dbName
    * @param inputFile
    * @return boolean
    */
   public boolean restore(String dbName,String inputFile)
   {
      if(isParamValid() == false)
         return false;
      // The dump must be an existing regular file; a directory or a missing path logs a warning
      // and returns false without starting anything.
      File f = new File(inputFile);
      if(f.exists() && f.isFile())
      {
         boolean bret = false;
         try
         {
            File dir = new File(this.dumpToolsDir);
            // This shell-style string, with its '<' redirect, is built only for the debug log; the
            // process itself is started from the argument list below.
            String cmd = dir.getPath() + "\\mysql.exe -u" + this.paramUsername
                        + " -p"+ this.paramPassword + " -h" + this.paramServerIp
                        + " -P" + this.paramServerPort + " " + dbName +" < " + f.getPath();
            //密码不写入日志
            Log.debug("Do CMD->" + cmd.replace(" -p" + this.paramPassword + " -h", " -p****** -h"),this.getClass());
            List<String> command = new ArrayList<String>();
            // Each option is its own list element, so no shell parses the values and a value with
            // spaces reaches mysql as one argument.
            command.add(new File(dir,"mysql.exe").getPath());
            command.add("-u" + this.paramUsername);
            // 空密码时不带 -p，否则客户端会从标准输入读密码
            if(!this.paramPassword.equals(""))
               command.add("-p" + this.paramPassword);
            command.add("-h" + this.paramServerIp);
            command.add("-P" + this.paramServerPort);
            command.add(dbName);
            // Any line in the result means failure: stdout text, or stderr lines added when mysql
            // exits non-zero. A null result, returned when the launch throws, reaches the catch
            // below through the size call and also yields false.
            List<String> list = runCommand(command, f);
            if(list.size() > 0)
            {
               for(String str : list)
               {
                  Log.info(str,this.getClass());
               }
               list.clear();
               bret = false;
               Log.info("Restore " + dbName + " Fail. ",this.getClass());
            }else
            {
               bret = true;
               Log.info("Restore " + dbName + " Succ. " + f.getPath(),this.getClass());
            }
         }catch(Exception e)
         {
            Log.error(e,this.getClass());
            bret = false;
         }
         return bret;
      }else
      {
         Log.warn("Restore File : " + inputFile + " is not correct!",this.getClass());
         return false;
      }
   }

   /**
    * 执行命令(参数列表)，从输入文件读取标准输入
    * 如果发生错误，返回null
    */
   private List<String> runCommand(List<String> command, File input)
   {
      // relist ends up null whenever anything throws, which tells the caller the command did not
      // complete.
      List<String> relist = null;
      try
      {
         relist = new ArrayList<String>();
         ProcessBuilder pb = new ProcessBuilder(command);
         // The file becomes mysql's standard input and does the job of the '<' in the logged
         // command, since ProcessBuilder runs no shell.
         pb.redirectInput(input);
         Process process = pb.start();
         LineNumberReader reader = new LineNumberReader(
               new InputStreamReader(process.getInputStream()));
         String line = null;
         // stdout is read to its end first. Blank lines are dropped so that only real output makes
         // restore report failure.
         while ((line = reader.readLine()) != null)
         {
            line = line.trim();
            if(line.equals(""))
               continue;
            relist.add(line);
         }
         reader.close();
         // 出错时客户端只写标准错误并以非0退出
         SharedObj.addErrors(process, relist);
         // addErrors has already waited for the exit, so destroy only releases the process.
         process.destroy();
      }catch(Exception e)
      {
         Log.error("actCMD error : " + e.getMessage(),this.getClass());
         relist = null;
      }
      return relist;
   }
   //--end of class.
}
