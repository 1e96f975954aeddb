/*
 * Growable byte buffer backed by a List of boxed Byte values. Single bytes, ints truncated to a
 * byte, or whole arrays are appended in order and can be read back as a new byte[]. The class can
 * also print the bytes as signed decimals and test whether any value occurs twice.
 */
package ssin.util;

import java.util.ArrayList;
import java.util.List;

public class MyByteArray
{
  private List<Byte> list = null;

  //无参构造器
  public MyByteArray()
  {
    list = new ArrayList<Byte>();
  }

  //追加一个byte
  public void append(byte b)
  {
    list.add(b);
  }

  //追加一个字节
  public void append(int i)
  {
    // The cast keeps only the low 8 bits, so 200 is stored as -56 and 256 as 0.
    list.add((byte)i);
  }

  //追加一个数组
  public void append(byte[] bs)
  {
    for(int i=0;i<bs.length;i++)
    {
      list.add(bs[i]);
    }
  }

  //输出byte数组
  public byte[] toArray()
  {
    // Each call returns a new array, so later appends do not change arrays already returned.
    if(list.size() == 0)return new byte[0];
    int size = list.size();
    byte[] array = new byte[size];
    for (int i = 0; i < array.length; i++)
    {
      array[i] = list.get(i);
    }
    return array;
  }

  //重载的toString，无分隔符
  @Override
  public String toString()
  {
    if(list.size() == 0)return "";
    int size = list.size();
    String str = "";
    // Values print as signed decimals with nothing between them, so the bytes 1 and -2 give "1-2".
    for(int i=0;i<size;i++)str += list.get(i);
    return str;
  }

  //自由分隔符的toString
  public String toString(String separator)
  {
    if(list.size() == 0)return "";
    int size = list.size();
    String str = "";
    for(int i=0;i<size;i++)
    {
      if(i == 0)str += list.get(i);
      else str += separator + list.get(i);
    }
    return str;
  }

  //是否有重复元素
  public boolean hasDuplicated()
  {
    if(list.size() == 0)return false;
    int size = list.size();
    for(int i=0;i<size;i++)
    {
      byte cur = list.get(i);
      for(int j=i+1;j<size;j++)
      {
        // Compares every pair of positions, so cost grows with the square of the size. The unboxed
        // values are compared numerically.
        if(cur == list.get(j))return true;
      }
    }
    return false;
  }

  
}
