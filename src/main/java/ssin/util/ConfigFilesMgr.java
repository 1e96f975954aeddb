/*
 * Builds a one-time index of configuration files when the singleton is first created. It derives
 * the class, project and web root paths from the class loader. It then walks each directory in
 * configFilesScanDirs breadth-first, sorting files by suffix into properties, xml and txt lists
 * and loading each properties file into one shared key map. Lookups search those lists by exact
 * name or name prefix and read values from the map, returning an empty string for unknown keys.
 * Because scanning runs only in the constructor, scan directories must be added before the first
 * getInstance call.
 */
package ssin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 扫描配置目录，读取其中的属性文件，并记录xml、txt文件。
 * 
 * 单例，整个项目中只存在一份。
 */
public class ConfigFilesMgr {
    
    /**
     * 需要扫描的文件夹目录列表。
     * classpath: 相对classRootPath，比如项目的target/classes，或部署后的WEB-INF/classes
     * path: 绝对路径
     * 无前缀：相对webRootPath，即 WEB-INF 所在目录 或者 src/main/webapp
     * classpath: 与无前缀的目录都必须以/开头。
     */
    public static List<String> configFilesScanDirs = new ArrayList<>();
    
    /**
     * When false, debug prints nothing.
     */
    public static boolean set_Debug_On = true;
    
    private static ConfigFilesMgr instance = null;
    
    private static SimpleDateFormat simpleDateFormat;
    /**
     * The formatter is created on first use and reused. It formats the current time as
     * year-month-day hours:minutes:seconds on a 24-hour clock.
     */
    public static String currentTimeStr() {
        if(simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }
    
    public static void debug(String message) {
        if(! set_Debug_On) {
            return;
        }
        System.out.println(message);
    }
    
    public static ConfigFilesMgr getInstance() {
        if(instance == null) {
            instance = new ConfigFilesMgr();
        }
        return instance;
    }
    
    private String projectRootPath;
    private String classRootPath;
    private String webRootPath;
    
    /**
     * The three file lists stay null when no scan directory is configured, which is why each
     * reader checks for null.
     */
    private List<File> propFiles;
    
    //所有属性；key重复时，后读到的以 文件名_key 存放
    private Map<String, String> propsMap;
    
    private List<File> xmlFiles;
    
    private List<File> txtFiles;
    
    private ConfigFilesMgr() {
        scanConfigFiles();
    }
    
    /**
     * getResource("") returns a directory URL path ending in "/". The trailing "/" is dropped, and
     * the leading "/" only before a Windows drive: "/D:/proj/target/classes/" becomes
     * "D:/proj/target/classes", "/home/proj/target/classes/" becomes "/home/proj/target/classes".
     */
    private void scanConfigFiles() {
        classRootPath = this.getClass().getClassLoader().getResource("").getPath();
        if(classRootPath.matches("/[A-Za-z]:/.*")) classRootPath = classRootPath.substring(1); //去除头
        classRootPath = classRootPath.substring(0, classRootPath.length()-1);   //去除尾
        
        debug("classRootPath="+classRootPath);
        
        // The layout is recognized by how the path ends. /x/proj/target/classes gives project root
        // /x/proj and web root /x/proj/src/main/webapp. /srv/app/WEB-INF/classes gives /srv/app
        // for both. Any other layout leaves both null.
        if(classRootPath.endsWith("/target/classes")) {
            projectRootPath = classRootPath.substring(0, classRootPath.indexOf("/target/classes"));
            webRootPath = projectRootPath+"/src/main/webapp";
        }else if(classRootPath.endsWith("/WEB-INF/classes")){
            projectRootPath = classRootPath.substring(0, classRootPath.indexOf("/WEB-INF/classes"));
            webRootPath = new String(projectRootPath);
        }
        
        debug("projectRootPath="+projectRootPath);
        debug("webRootPath="+webRootPath);
        
        // With no scan directories, the file lists and propsMap are left uncreated.
        if(configFilesScanDirs.size() == 0) {
            return;
        }
        
        propFiles = new ArrayList<>();
        xmlFiles = new ArrayList<>();
        txtFiles = new ArrayList<>();
        
        for(String scanDir : configFilesScanDirs) {
            scanDir(scanDir);
        }
    }
    
    /**
     * 读取属性文件到propsMap
     * @param propFile
     */
    private void loadPropToMap(File propFile) {
        // The map is created lazily here and in the getters, so lookups work even when no
        // properties file was loaded.
        if(propsMap == null) {
            propsMap = new HashMap<>();
        }
        try {
            debug("loading properties file: "+propFile.getName());
            Properties properties = new Properties();
            InputStream is = new FileInputStream(propFile);
            properties.load(is);
            Iterator iterKey = properties.keySet().iterator();
            while (iterKey.hasNext()) {
                String key = (String) iterKey.next();
                String value = properties.getProperty(key, "");
                // The first file loaded keeps the bare key, and a later file with the same key
                // stores it under its own file name. Example: if a.properties and then
                // b.properties both set db.url, the map holds db.url from a and
                // b.properties_db.url from b. Load order follows the breadth-first walk and the
                // order listFiles returns.
                if(propsMap.containsKey(key)) {
                    propsMap.put(propFile.getName()+"_"+key, value);
                }else {
                    propsMap.put(key, value);
                }
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 扫描一个目录，硬编码区分classpath、path和默认。
     * <br/>三者取其一的哦
     * @param scanDir
     */
    private void scanDir(String scanDir) {
        File baseDir = null;
        String tmpBaseDir = null;
        // "classpath:" is 10 characters and "path:" is 5, so the substrings keep everything after
        // the prefix. Example: classpath:/conf becomes classRootPath + /conf. The classpath and
        // web-root forms are skipped silently when they lack a leading slash.
        if(scanDir.startsWith("classpath:")) {
            tmpBaseDir = scanDir.substring(10);
            if(! tmpBaseDir.startsWith("/")) {
                return;
            }
            baseDir = new File(classRootPath+tmpBaseDir);
        }else if(scanDir.startsWith("path:")) {
            tmpBaseDir = scanDir.substring(5);
            baseDir = new File(tmpBaseDir);
        }else {
            tmpBaseDir = scanDir;
            if(! tmpBaseDir.startsWith("/")) {
                return;
            }
            baseDir = new File(webRootPath+tmpBaseDir);
        }
        
        // A base that is missing or is not a directory is skipped without a message.
        if(baseDir.exists() && baseDir.isDirectory()) {
            long startTime = System.currentTimeMillis();
            //广度优先遍历所有子目录
            List<File> scanDirectories = new ArrayList<>();
            scanDirectories.add(baseDir);
            int scanDirCount = 0;
            while(scanDirectories.size() > 0) {
                // Taking from the front and appending subdirectories at the back gives
                // breadth-first order. Shallower files are therefore found, and their keys loaded,
                // before deeper ones.
                File curDir = scanDirectories.remove(0);
                if(curDir == null || !curDir.exists() || !curDir.isDirectory()) {
                    continue;   //令其自动进入下一轮
                }
                debug("start to scan directory: "+curDir.getPath());
                File[] curFiles = curDir.listFiles();
                if(curFiles == null || curFiles.length == 0) {
                    continue;   //令其自动进入下一轮
                }
                //子目录加入扫描队列尾部；文件按后缀分别置入文件list，属性文件同时读取属性
                for(File curFile : curFiles) {
                    if(curFile.isDirectory()) {
                        scanDirectories.add(curFile);
                    }else {
                        // Files are matched by suffix alone, without the dot, in this order; all
                        // other files are ignored.
                        if(curFile.getName().endsWith("properties")) {
                            propFiles.add(curFile);
                            loadPropToMap(curFile);
                        }else if(curFile.getName().endsWith("xml")) {
                            xmlFiles.add(curFile);
                        }else if(curFile.getName().endsWith("txt")) {
                            txtFiles.add(curFile);
                        }
                    }
                }
                // Counts only directories that listed at least one entry, because empty or
                // unreadable ones continue before this line.
                scanDirCount += 1;
            }
            debug("finish scan, time="+(System.currentTimeMillis()-startTime)
                    +", scanDirCount="+scanDirCount);
        }
        
    }
    
    public int getConfigFilesCount() {
        int count = 0;
        if(propFiles != null) {
            count += propFiles.size();
        }
        if(xmlFiles != null) {
            count += xmlFiles.size();
        }
        if(txtFiles != null) {
            count += txtFiles.size();
        }
        return count;
    }
    
    /**
     * 带.properties后缀时按全文件名匹配，否则按文件名前缀匹配。
     * @param fileName
     */
    public File findPropFile(String fileName) {
        if(propFiles == null || propFiles.size() == 0) {
            return null;
        }
        // Returns the first match in scan order. A prefix such as db can match db.properties or
        // dbx.properties, whichever was found first.
        for(File file : propFiles) {
            //带后缀按全名比较，否则按前缀匹配
            if(fileName.endsWith(".properties")) {
                if(file.getName().equals(fileName)) {
                    return file;
                }
            }else {
                if(file.getName().startsWith(fileName)) {
                    return file;
                }
            }
        }
        return null;
    }
    public File findXmlFile(String fileName) {
        if(xmlFiles == null || xmlFiles.size() == 0) {
            return null;
        }
        for(File file : xmlFiles) {
            //带后缀按全名比较，否则按前缀匹配
            if(fileName.endsWith(".xml")) {
                if(file.getName().equals(fileName)) {
                    return file;
                }
            }else {
                if(file.getName().startsWith(fileName)) {
                    return file;
                }
            }
        }
        return null;
    }
    public File findTxtFile(String fileName) {
        if(txtFiles == null || txtFiles.size() == 0) {
            return null;
        }
        for(File file : txtFiles) {
            //带后缀按全名比较，否则按前缀匹配
            if(fileName.endsWith(".txt")) {
                if(file.getName().equals(fileName)) {
                    return file;
                }
            }else {
                if(file.getName().startsWith(fileName)) {
                    return file;
                }
            }
        }
        return null;
    }
    /**
     * Searches properties first, then xml, then txt, so a prefix present in several lists returns
     * the properties file.
     */
    public File findFile(String fileName) {
        File file = findPropFile(fileName);
        if(file != null) {
            return file;
        }
        file = findXmlFile(fileName);
        if(file != null) {
            return file;
        }
        file = findTxtFile(fileName);
        return file;
    }
    /**
     * 先按 文件名_propName 查找，找不到再按propName查找
     * @param propFile
     * @param propName
     */
    private String getProperty(File propFile, String propName) {
        if(propsMap == null) {
            propsMap = new HashMap<>();
        }
        // The file-prefixed key exists only when that file lost a key collision; otherwise the
        // lookup falls through to the bare key, which may come from another file. Example: with
        // a.properties loaded before b.properties, asking b.properties for db.url finds
        // b.properties_db.url, while asking a.properties finds db.url.
        if(propFile != null && 
                propFile.getName().endsWith(".properties") && 
                propsMap.containsKey(propFile.getName()+"_"+propName)) {
            return propsMap.get(propFile.getName()+"_"+propName);
        }
        if(propsMap.containsKey(propName)) {
            return propsMap.get(propName);
        }
        // A missing key gives an empty string. Stored values come from Properties with an empty
        // default, so this method never returns null.
        return "";
    }
    public String getProperty(String fileName, String propName) {
        // If no properties file matches fileName, file is null and only the bare key is consulted.
        File file = findPropFile(fileName);
        return getProperty(file, propName);
    }
    public String getProperty(String propName) {
        //没有指定文件名，全文件中搜索属性
        if(propsMap == null) {
            propsMap = new HashMap<>();
        }
        if(propsMap.containsKey(propName)) {
            return propsMap.get(propName);
        }
        return "";
    }

    public String getProjectRootPath() {
        return projectRootPath;
    }

    public String getClassRootPath() {
        return classRootPath;
    }

    public String getWebRootPath() {
        return webRootPath;
    }

    /**
     * Demo: the scan directory is added before getInstance so the constructor scans it, resolved
     * against webRootPath.
     */
    public static void main(String[] args) {
        ConfigFilesMgr.configFilesScanDirs.add("/WEB-INF/spring");
        System.out.println("count="+ConfigFilesMgr.getInstance().getConfigFilesCount());
        File file = ConfigFilesMgr.getInstance().findFile("aaa");
        if(file != null) {
            System.out.println(file.getPath());
        }
        System.out.println("database.url="+ConfigFilesMgr.getInstance().getProperty("database.url"));
        System.out.println("database.driverClassName="+ConfigFilesMgr.getInstance().getProperty("database.driverClassName"));
        System.out.println("11111="+ConfigFilesMgr.getInstance().getProperty("database.username"));
        System.out.println("2222="+ConfigFilesMgr.getInstance().getProperty("database22","database.username"));
        System.out.println("my.test="+ConfigFilesMgr.getInstance().getProperty("my.test"));
    }

}
