/*
 * Static helpers for java.util.Date that format and parse with SimpleDateFormat patterns, shift
 * dates by whole days, read calendar fields, name the weekday in Chinese and print elapsed time.
 * Most methods format the date with one of the pattern constants and then cut fields out of the
 * string, so the pattern constants and those substring offsets must agree. Each call creates its
 * own SimpleDateFormat, so no formatter is shared between threads. Formatting and parsing use the
 * JVM default time zone and locale.
 */
package ssin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateProcess
{
  public static final String format_yyyy_MM_dd = "yyyy-MM-dd";
  public static final String format_yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
  public static final String format_yyyy_MM_dd_HH_mm = "yyyy年MM月dd日HH时mm分";
  public static final String format_yyyy_MM_dd_HH_mm2 = "yyyy-MM-dd HH:mm";
  public static final String format_yyyyMMdd = "yyyyMMdd";
  public static final String format_yyyyMMddHHmmss = "yyyyMMddHHmmss";
  public static final String format_MMddyyyy = "MM/dd/yyyy";
  public static final String format_HHmmss = "HH:mm:ss";

  /**
   * 24 * 60 * 60 * 1000 milliseconds. The day-shifting methods add this fixed count rather than
   * stepping calendar fields.
   */
  public static final long onedaymm = 86400000L;

  //日期转为格式化串
  public static String toString(Date d, String format)
  {
     SimpleDateFormat tempsf = new SimpleDateFormat(format);
     return tempsf.format(d);
  }

  //字符串转日期,根据格式
  public static Date toDate(String str, String format)
  {
    SimpleDateFormat tempsf = new SimpleDateFormat(format);
    try
    {
      // parse(String) reads from the start of the string, so text after a matching prefix is
      // ignored. Text that cannot be parsed yields null rather than an exception.
      return tempsf.parse(str);
    }
    catch (ParseException p)
    {
      return null;
    }
  }

  //再次生成一个日期，类似clone操作，为了截取时分秒信息
  public static Date dTod(Date d, String format)
  {
    Date d2;
    SimpleDateFormat tempsf = new SimpleDateFormat(format);
    // Formatting and parsing again drops every field the pattern lacks. With yyyy-MM-dd, for
    // example, the result is midnight of the same day in the default zone.
    String temp = tempsf.format(d);
    try
    {
      d2 = tempsf.parse(temp);
    }
    catch (ParseException p)
    {
      d2 = null;
    }
    return d2;
  }

  //取明天
  public static Date getTommorrow(Date d)
  {
    long time = d.getTime();
    return new Date(time + onedaymm);
  }

  //取昨天
  public static Date getYestoday(Date d)
  {
    long time = d.getTime();
    return new Date(time - onedaymm);
  }

  //取x天
  public static Date getNextNday(Date d, int n)
  {
    long time = d.getTime();
    // onedaymm is a long, so a large n does not overflow int. A negative n moves backward.
    return new Date(time + onedaymm * n);
  }
  //下一天日期串，无法解析时原样返回
  public static String getNextDayStr(String sj, String format)
  {
    Date d = toDate(sj, format);
    // Input that cannot be parsed comes back unchanged, so callers cannot tell it apart from a
    // real result.
    if(d == null)return sj;
    Date tmr = getTommorrow(d);
    return toString(tmr, format);
  }
  //取得年
  public static int getYear(Date d)
  {
    String str = toString(d, format_MMddyyyy);
    // The MM/dd/yyyy pattern puts the month at characters 0-1, the day at 3-4 and the year at 6-9.
    // getMonth and getDay below rely on the same offsets.
    return Integer.parseInt(str.substring(6,10));
  }
  //取得月
  public static int getMonth(Date d)
  {
    String str = toString(d, format_MMddyyyy);
    return Integer.parseInt(str.substring(0,2));
  }
  //取得日
  public static int getDay(Date d)
  {
    String str = toString(d, format_MMddyyyy);
    return Integer.parseInt(str.substring(3,5));
  }
  //取得小时
  public static int getHour(Date d)
  {
    String str = toString(d, format_yyyy_MM_dd_HH_mm_ss);
    //        0123456789
    //yyyy-MM-dd HH:mm:ss
    return Integer.parseInt(str.substring(11,13));
  }
  //取得分钟
  public static int getMinite(Date d)
  {
    String str = toString(d, format_yyyy_MM_dd_HH_mm_ss);
    //        0123456789
    //yyyy-MM-dd HH:mm:ss
    return Integer.parseInt(str.substring(14,16));
  }
  //取得秒
  public static int getSecond(Date d)
  {
    String str = toString(d, format_yyyy_MM_dd_HH_mm_ss);
    //        0123456789
    //yyyy-MM-dd HH:mm:ss
    return Integer.parseInt(str.substring(17,19));
  }
  //取得日期周几
  public static int getXingqiji(Date d)
  {
    return d.getDay();//0代表周日
  }
  //星期几，返回0-6数字，0周日，1-6对应周一到周六
  public static int dayOfWeek(Date d)
  {
     Calendar aCalendar = Calendar.getInstance();
     aCalendar.setTime(d);
     // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting 1 gives the same 0-6 scale
     // as getXingqiji.
     return aCalendar.get(Calendar.DAY_OF_WEEK)-1;
  }

  //星期几 中文，返回中文串
  public static String dayOfWeekStr(Date d)
  {
    Calendar aCalendar = Calendar.getInstance();
    aCalendar.setTime(d);
    int dow = aCalendar.get(Calendar.DAY_OF_WEEK)-1;
    // The switch covers all seven values 0-6, so this empty string is always replaced.
    String str = "";
    switch(dow)
    {
      case 0:str="星期天";break;
      case 1:str="星期一";break;
      case 2:str="星期二";break;
      case 3:str="星期三";break;
      case 4:str="星期四";break;
      case 5:str="星期五";break;
      case 6:str="星期六";break;
    }
    return str;
  }
  //取得日期周几，中文
  public static String getXingqijiStr(Date d)
  {
    int i = d.getDay();
    String str = "";
    switch (i)
    {
      case 0:str = "星期天";break;
      case 1:str = "星期一";break;
      case 2:str = "星期二";break;
      case 3:str = "星期三";break;
      case 4:str = "星期四";break;
      case 5:str = "星期五";break;
      case 6:str = "星期六";break;
    }
    return str;
  }

  //计算两个日期的间隔天数
  public static int delayDays(Date d1, Date d2)
  {
    long t1 = d1.getTime();
    long t2 = d2.getTime();
    long sub = t1 - t2;
    // Integer division truncates, so only whole 24-hour spans count. For example, 36 hours apart
    // gives 1 and 23 hours gives 0. Math.abs makes the argument order irrelevant.
    int delays = (int) (sub / onedaymm);
    return Math.abs(delays);

  }

  //将时间毫秒单位时间转化为可读的时间表述
  public static String timeShow(long mill)
  {
    long sec = mill/1000;
    // Below 1000 ms the result is "0秒".
    if (sec < 60) return sec + "秒";
    long min = sec / 60;
    // sub keeps the leftover seconds for both later branches. For example, 3725000 ms gives sec
    // 3725, min 62, sub 5, h 1 and sub2 2, which prints "1时2分5秒". Zero parts are omitted, so
    // 3600000 ms prints "1时".
    long sub = sec % 60;
    if (min < 60)
    {
      String str = min + "分";
      if (sub != 0) str += sub + "秒";
      return str;
    }
    long h = min / 60;
    long sub2 = min % 60;
    String str = h + "时";
    if (sub2 != 0) str += sub2 + "分";
    if (sub != 0) str += sub + "秒";
    return str;
  }

}
