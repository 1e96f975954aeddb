/*
 * Copies only the class files a JVM reported loading out of an unpacked rt directory into a new
 * directory with the same package folders. process reads the log written by -verbose:class, takes
 * a class name from each line holding both "Loaded " and " from", then copies each matching file
 * through copyFile; main supplies the three paths from arguments or built-in defaults.
 */
package ssin.swing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import ssin.util.Log;
import ssin.util.ReplaceSomeThing;

/**
 * 读取verbose=class之后的记录文件，将里面记载的类  全部保存到指定的目录，实现jre瘦身
 * 这个工具实现将仅仅是将verbose生成的文本进行处理
 */
public class ProcessVerboseTxt {
	private String txtfilepath;//verbose生成的文件
	private String oldJreRtDir;//原来的rt包解压路径
	private String newJreDir;//新的jre路径
	
	
	public ProcessVerboseTxt(String txtfilepath,String oldJreRtDir,String newJreDir){
		this.txtfilepath=txtfilepath;
		this.oldJreRtDir=oldJreRtDir;
		this.newJreDir=newJreDir;		
	}
	
	public void process() throws Exception{
		File file=new File(txtfilepath);
		FileReader fr=new FileReader(file);
		BufferedReader br=new BufferedReader(fr);
		String str=null;
		int count=0;
		
		List<String> dirList=new ArrayList<String>();//存放包名
		List<String> nameList=new ArrayList<String>();//存放类名
		
		while((str=br.readLine())!=null){
			int index1=str.indexOf("Loaded ");
			int index2=str.indexOf(" from");
			// A line such as [Loaded java.lang.Object from ...] gives index1 = 1, and skipping the
			// seven characters of "Loaded " leaves java.lang.Object; the part before the last dot
			// is the package and Object the name. A line starting with "Loaded " at index 0 fails
			// the greater-than-zero test and is skipped.
			if(index1>0 && index2>0){
				String line=str.substring(index1+7,index2);
				int indexdian=line.lastIndexOf(".");
				String direct=indexdian<0?"":line.substring(0,indexdian);//没有包名的类在根目录
				// The package part goes through ReplaceSomeThing.Replace with "." and "/" and is
				// then used as the directory part of both the source and target paths.
				direct=ReplaceSomeThing.Replace(direct, ".", "/");
				String name=line.substring(indexdian+1,line.length());
				dirList.add(direct);
				nameList.add(name);
			}
		}
		say("共："+dirList.size()+" 行");
		br.close();
		fr.close();
		int size=dirList.size();
		for(int i=0;i<size;i++){
			String path=oldJreRtDir+"/"+dirList.get(i)+"/"+ nameList.get(i)+".class";
			File file1=new File(path);
			// Classes with no file under the old directory are skipped, and count grows only for
			// files actually copied.
			if(file1.exists()){
				String newdir=newJreDir+"/"+dirList.get(i);
				File dirnew=new File(newdir);
				if(!dirnew.exists()){//如果目录不存在，则创建一个目录出来
					dirnew.mkdirs();
				}
				File file2=new File(newJreDir+"/"+dirList.get(i)+"/"+ nameList.get(i)+".class");
				if(copyFile(file1,file2)){
					count++;
				}
			}
		}				
		dirList.clear();
		nameList.clear();					
		say("共拷贝文件："+count+" 个");
		
	}
	
	private boolean copyFile(File from,File to) throws Exception{
		
		// An existing target is never overwritten, so a class listed twice is copied once and
		// counted once.
		if(to.exists()){
			return false;
		}	
		to.createNewFile();		
		FileInputStream fis=new FileInputStream(from);		
		FileOutputStream fos=new FileOutputStream(to);
		
		byte []buffer=new byte[1024];
		int byteread=0;
		int bytesum=0;
		while((byteread=fis.read(buffer))!=-1){
			bytesum+=byteread;
			fos.write(buffer, 0, byteread);
		}
		fos.flush();
		fos.close();
		fis.close();
		say("拷贝文件："+from.getName()+"，共 "+bytesum+" 字节");
		return true;
	}
	

	private void say(String str){
		Log.info(str,ProcessVerboseTxt.class);
	}
	
	public static void main(String[] args){
		String txtfilepath="E:/ACS/DESSmalltool/class.txt";
		String oldJreRtDir="E:/ACS/EnginBinGuan/jingjianRt/oldrt";
		String newJreRtDir="E:/ACS/EnginBinGuan/jingjianRt/newrt";		
		// All three arguments replace the defaults together; any other count keeps every default.
		if(args!=null && args.length==3){
			txtfilepath=args[0];
			oldJreRtDir=args[1];
			newJreRtDir=args[2];
		}  
	   
		ProcessVerboseTxt pvt=new ProcessVerboseTxt(txtfilepath,oldJreRtDir,newJreRtDir);
		try {
			pvt.process();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
