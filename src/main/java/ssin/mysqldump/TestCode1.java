/*
 * Manual test entry points, each of which sets up a dump, restore, scheduled-backup or service
 * object with fixed local settings and calls one operation. main is empty, so each method has to
 * be called directly.
 */
package ssin.mysqldump;

/**
 *  <pre>
 *  测试代码
 *  </pre>
 *  
 */
public class TestCode1
{
   /**
    * 备份测试
    *
    */
   public static void testDump()
   {
      MysqlDump obj = new MysqlDump();
      obj.setDumpToolsDir("C:/Downloads/mysql");
      obj.setParamServerIp("127.0.0.1");
      obj.setParamServerPort(3308);
      obj.setParamUsername("root");
      obj.setParamPassword("YOUR_PASSWORD");
      // Writes the dump of onecard into the same directory that holds the MySQL tools.
      obj.dump("onecard","C:/Downloads/mysql");
   }
   
   /**
    * 恢复测试
    *
    */
   public static void testRestore()
   {
      MysqlRestore obj = new MysqlRestore();
      obj.setDumpToolsDir("C:/Downloads/mysql");
      obj.setParamServerIp("127.0.0.1");
      obj.setParamServerPort(3308);
      obj.setParamUsername("root");
      obj.setParamPassword("YOUR_PASSWORD");
      // The database name matches the one in the file name, and the file must already exist or
      // restore returns false.
      obj.restore("onecard","C:/Downloads/mysql/SsinMysqlDump_onecard_1270962533296.sql");
   }
   
   /**
    * regularBackup
    *
    */
   public static void regularBackup()
   {
      MysqlDump obj = new MysqlDump();
      obj.setDumpToolsDir("F:/DownLoads/Shared/SsinMyqlDump");
      obj.setParamServerIp("127.0.0.1");
      obj.setParamServerPort(3308);
      obj.setParamUsername("root");
      obj.setParamPassword("YOUR_PASSWORD");
      RegularBackup rbc = new RegularBackup();
      rbc.setDumpObj(obj);
      rbc.setDbName("onecard");
      rbc.setOutPutDir("C:/Downloads/mysql");
      rbc.setHour(16);
      // 06 is an octal literal equal to 6. With an interval of 30, each run after the first starts
      // 30 seconds after the previous dump finishes.
      rbc.setMinute(06);
      rbc.setIntervalSecs(30);
      rbc.start();
      try
      {
         // Keeps the calling thread alive for 300000 ms, five minutes. Only runs that fall inside
         // that window happen, and none do if 16:06 has already passed today.
         Thread.sleep(300000);
      } catch (InterruptedException e)
      {
      }
      // Without stop, the non-daemon thread created by new Timer() would keep the JVM running.
      rbc.stop();
   }
   
   /**
    * testInstall.
    *
    */
   public static void testInstall()
   {
      MysqlInstall obj = new MysqlInstall();
      obj.setMysqlDirPath("E:/ACS/mysql-4.0.18");      
      obj.setMysqlPort(3328);
      obj.setMysqlServiceName("Mysql4DbTest1");
      obj.install();
   }
   
   /**
    * testUninstall.
    *
    */
   public static void testUnInstall()
   {
      // The settings repeat testInstall exactly, so all four service tests use the same service
      // name, port and directory.
      MysqlInstall obj = new MysqlInstall();
      obj.setMysqlDirPath("E:/ACS/mysql-4.0.18");      
      obj.setMysqlPort(3328);
      obj.setMysqlServiceName("Mysql4DbTest1");
      obj.unInstall();
   }
   
   /**
    * testStart
    *
    */
   public static void testStart()
   {
      MysqlInstall obj = new MysqlInstall();
      obj.setMysqlDirPath("E:/ACS/mysql-4.0.18");      
      obj.setMysqlPort(3328);
      obj.setMysqlServiceName("Mysql4DbTest1");
      obj.start();
   }
   
   /**
    * testStop
    *
    */
   public static void testStop()
   {
      MysqlInstall obj = new MysqlInstall();
      obj.setMysqlDirPath("E:/ACS/mysql-4.0.18");      
      obj.setMysqlPort(3328);
      obj.setMysqlServiceName("Mysql4DbTest1");
      obj.stop();
   }
   
   
   
   /**
    * @param args
    */
   public static void main(String[] args)
   {
   }
   //--end of class.
}
