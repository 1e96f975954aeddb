/*
 * Runs a MySQL dump on a schedule and uploads each resulting file to any FTP servers that were
 * added. Configure it through the setters and addFtpInfoVo, then call start. start finds the first
 * run time, the next hour:minute not before now, and schedules a DumpTask on a java.util.Timer.
 * Each task dumps through the MysqlDump object and, on success, sends the file to every added
 * server. It then schedules the next task intervalSecs after it finished, or stops when the
 * interval is zero or less. stop and the task's rescheduling share the object's lock, so a stopped
 * schedule is never extended.
 */
package ssin.mysqldump;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ssin.util.Log;
import ssin.util.MyFtpClient;
import ssin.util.MyFtpInfoVo;

/**
 *  <pre>
 *  MySQL 数据库 定时备份
 *  </pre>
 *  
 */
public class RegularBackup
{
   //定时器
   private Timer timer;
   //数据库名字
   private String dbName;
   //输出目录
   private String outPutDir;
   //数据库信息
   private MysqlDump dumpObj;
   //上一次备份时刻
   private Date lastDoDate;
   //下一次备份时刻
   private Date nextStartDate;
   //参数一:备份时间点,小时
   private int hour;
   //参数二:备份时间点,分钟
   private int minute;
   //参数三:备份间隔时间 unit:秒/second
   private long intervalSecs;
   //isStarted
   private boolean isStarted = false;
   //Ftp服务器
   private List<MyFtpInfoVo> ftpList;
   
   public boolean isStarted()
   {
      return isStarted;
   }

   public String getDbName()
   {
      return dbName;
   }

   public void setDbName(String dbName)
   {
      this.dbName = dbName;
   }

   public String getOutPutDir()
   {
      return outPutDir;
   }

   public void setOutPutDir(String outPutDir)
   {
      this.outPutDir = outPutDir;
   }

   public MysqlDump getDumpObj()
   {
      return dumpObj;
   }

   public void setDumpObj(MysqlDump dumpObj)
   {
      this.dumpObj = dumpObj;
   }

   public RegularBackup()
   {
      this.hour = 0;
      this.minute = 0;
      //默认间隔一天(秒)
      this.intervalSecs = SharedObj.onedaymm / 1000;
      this.lastDoDate = null;
      this.nextStartDate = null;
      // The list starts empty, so without any addFtpInfoVo call the task skips uploading.
      this.ftpList = new ArrayList<MyFtpInfoVo>();
   }
   
   /**
    * 增加一个FTP备份服务器
    * @param ftp
    */
   public void addFtpInfoVo(MyFtpInfoVo ftp)
   {
      // Servers keep their insertion order and duplicates are not filtered, so a server added
      // twice receives the file twice.
      this.ftpList.add(ftp);
   }
   
   /**
    * 参数是否正确
    * @return boolean
    */
   private boolean isParamValid()
   {
      //check hour
      if(this.hour < 0 || this.hour > 23)
      {
         return false;
      }
      //check min
      if(this.minute < 0 || this.minute > 59)
      {
         return false;
      }
      //check interval
      if(this.intervalSecs < 0)
      {
         return false;
      }
      // An interval of 0 passes this check and means a single run. Any null dependency fails
      // validation, and start then returns silently without scheduling.
      if(this.dumpObj == null || this.dbName == null || this.outPutDir == null)
      {
         return false;
      }
      return true;
   }
   
   /**
    * 启动
    */
   public void start()
   {
      // A second start is a no-op. An invalid configuration also returns without logging and
      // leaves isStarted false.
      if(this.isStarted)
         return;
      if(this.isParamValid() == false)
         return;
      Date now = new Date();
      //set nextStartDate 
      String timestr = SharedObj.datetoString(now,"yyyy-MM-dd")
                      +" "+ (hour<10?("0"+hour):""+hour) + ":" + (minute<10?("0"+minute):""+minute);
      // Builds today's date at the configured time with zero-padded fields, so hour 9 and minute 5
      // give 09:05 after the date; seconds are zero.
      this.nextStartDate = SharedObj.stringtoDate(timestr,"yyyy-MM-dd HH:mm");
      if(now.getTime() > this.nextStartDate.getTime())
      {
         // If that moment has already passed, the first run moves to the same time the next day:
         // started at 17:30 with 16:06 configured, the first dump runs at 16:06 tomorrow.
         this.nextStartDate = SharedObj.getNextNday(this.nextStartDate,1);      
      }
      //start task
      if(timer == null)
         timer = new Timer();
      // stop cancels and discards the old Timer, and a cancelled Timer accepts no new tasks, so a
      // restart needs the fresh one created above.
      timer.schedule(new DumpTask(), this.nextStartDate);
      Log.info("Next backup("+this.dumpObj.getDBInfo() + "/" + this.dbName + ") will start : " 
               + SharedObj.datetoString(this.nextStartDate,"yyyy-MM-dd HH:mm:ss"),this.getClass());
      this.isStarted = true;
   }
   
   /**
    * 停止
    *
    */
   public synchronized void stop()
   {
      if(this.isStarted == false)
         return;
      // cancel lets a task that is already running finish. That task then finds timer null under
      // the same lock and does not reschedule.
      this.timer.cancel();
      this.timer = null;      
      this.isStarted = false;
   }
   
   /**
    * <pre>
    *  备份任务定时器
    *  </pre>
    *  
    */
   private class DumpTask extends TimerTask 
   {      
      @Override
      public void run() 
      {
         // Runs on the Timer's background thread. The dump and every upload finish before the next
         // run is scheduled, so runs never overlap.
         boolean isSucc = dumpObj.dump(dbName,outPutDir);
         //ftp send
         if(ftpList.size() > 0)
         {
            // Uploads happen only when the dump reported success, a file path is known and the
            // file is on disk. Each server receives it under the file's own name.
            if(isSucc && dumpObj.getLastDumpFilePath() != null)
            {
               File f = new File(dumpObj.getLastDumpFilePath());
               if(f.exists())
               {
                  for(MyFtpInfoVo ftp : ftpList)
                  {
                     MyFtpClient.sendFile(ftp,f.getPath(),f.getName());
                  }
               }
            }
         }

         //间隔不大于0时只执行一次
         if(intervalSecs <= 0)                     
         {
            return;
         }
         lastDoDate = new Date();
         // The next run is measured from when this one ended, not from the planned time: with
         // intervalSecs 30 and a dump taking 10 s, runs start about 40 s apart.
         nextStartDate = new Date(lastDoDate.getTime()+intervalSecs*1000);
         // Uses the same monitor as the synchronized stop, so checking the timer and scheduling on
         // it cannot interleave with cancel and the reset to null.
         synchronized(RegularBackup.this)
         {
            // 备份进行中调用了 stop 时不再排下一次
            if(timer == null)
               return;
            timer.schedule(new DumpTask(), nextStartDate); 
         }
         Log.info("Next backup("+dumpObj.getDBInfo()+ "/" + dbName + ") will start : " 
                  + SharedObj.datetoString(nextStartDate,"yyyy-MM-dd HH:mm:ss")
                  ,this.getClass());         
      }      
   }//-------------------------- end of Task                 

   /**
    * @return the lastDoDate
    */
   public Date getLastDoDate()
   {
      return this.lastDoDate;
   }

   /**
    * @param lastDoDate the lastDoDate to set
    */
   public void setLastDoDate(Date lastDoDate)
   {
      this.lastDoDate = lastDoDate;
   }

   /**
    * @return the hour
    */
   public int getHour()
   {
      return this.hour;
   }

   /**
    * @param hour the hour to set
    */
   public void setHour(int hour)
   {
      this.hour = hour;
   }

   /**
    * @return the minute
    */
   public int getMinute()
   {
      return this.minute;
   }

   /**
    * @param minute the minute to set
    */
   public void setMinute(int minute)
   {
      this.minute = minute;
   }

   /**
    * @return the intervalSecs
    */
   public long getIntervalSecs()
   {
      return this.intervalSecs;
   }

   /**
    * @param intervalSecs the intervalSecs to set
    */
   public void setIntervalSecs(long intervalSecs)
   {
      this.intervalSecs = intervalSecs;
   }

   /**
    * @return the nextStartDate
    */
   public Date getNextStartDate()
   {
      return this.nextStartDate;
   }

   /**
    * @param nextStartDate the nextStartDate to set
    */
   public void setNextStartDate(Date nextStartDate)
   {
      this.nextStartDate = nextStartDate;
   }
   //--end of class.
}
