package ssin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class MyFtpClient {

	/**
	 * Shared by upload and download; it sets the chunk size and so how often listeners are called.
	 */
	public static int	bufferSize	= 256;

	/**
	 * Static and shared by every transfer; listeners are called on the transferring thread.
	 */
	private static List<MyFtpListener>	listeners	= new ArrayList<MyFtpListener>();

	public static void addMyFtpListener(MyFtpListener frm) {
		// A listener that is already registered is not added a second time.
		if (listeners.contains(frm)) {
			return;
		}

		listeners.add(frm);
	}
	private static void showProcessInfo(String proinfo){
		for(MyFtpListener frm:listeners){
			frm.showProcessInfo(proinfo);
		}
	}
	
	//上传
	public static boolean sendFile(String serverIp, int serverPort, String username, String pass, 
			String sourcefile, String destName, String ftpDirPath) {
		try {
			String server = serverIp;
			int port = serverPort;
			String user = username;
			String password = pass;
			// A null directory means the server root; path is never empty, so cd always runs.
			String path = ftpDirPath != null ? "/" + ftpDirPath : "/";
			String filename = sourcefile;

			FtpClient ftpClient = new FtpClient();

			ftpClient.openServer(server, port);

			ftpClient.login(user, password);

			if (path.length() != 0) {
				ftpClient.cd(path);
			}
			// Binary mode keeps the file's bytes unaltered in transfer.
			ftpClient.binary();

			TelnetOutputStream os = null;
			FileInputStream is = null;
			String daxiao = "";
			try {
				os = ftpClient.put(destName);
				File file_in = new File(filename);
				long filelen = file_in.length();
				// An empty local file is rejected, so sendFile returns false.
				if (filelen == 0) {
					throw new Exception("uploaded file is null");
				}
				
				daxiao = MyConverter.fileSize(filelen);

				long c = 0;
				is = new FileInputStream(file_in);
				byte[] bytes = new byte[bufferSize];
				int count = 0;
				while ((count = is.read(bytes)) != -1) {
					os.write(bytes, 0, count);
					os.flush();

					c += count;
					// Reports progress after every chunk as "name , sent / total".
					showProcessInfo(file_in.getName() + " , " + MyConverter.fileSize(c) + " / " + daxiao);
				}
			} finally {

				if (is != null) {
					is.close();
				}

				if (os != null) {
					os.close();
				}
			}

			Log.info("upload file (" + sourcefile + ") to (" + serverIp + ":" + serverPort + "(" + path + ")" + "->"
					+ destName + " , " + daxiao + ") sucess.", MyFtpClient.class);

			return true;
		} catch (Exception e) {
			Log.error(e, MyFtpClient.class);
			return false;
		}
	}
	
	//上传
	public static boolean sendFile(MyFtpInfoVo ftp, String sourcefile, String destName) {
		return sendFile(ftp.getServerIp(), ftp.getServerPort(), ftp.getUsername(), ftp.getPass(), sourcefile, destName,
				ftp.getDirPath());
	}
	
	//下载
	public static boolean readFile(String serverIp, int serverPort, String username, String pass, 
			String sourcefileName, String destPath, String ftpDirPath) {
		try {
			String server = serverIp;
			int port = serverPort;
			String user = username;
			String password = pass;
			String path = ftpDirPath != null ? "/" + ftpDirPath : "/";

			FtpClient ftpClient = new FtpClient();

			ftpClient.openServer(server, port);

			ftpClient.login(user, password);

			if (path.length() != 0) {
				ftpClient.cd(path);
			}
			ftpClient.binary();

			TelnetInputStream tis = null;
			FileOutputStream fos = null;
			String daxiao = "";
			try {
				tis = ftpClient.get(sourcefileName);
				File file_out = new File(destPath);
				// The destination is created if missing and then overwritten from the start.
				if (!file_out.exists()) {
					file_out.createNewFile();
				}
				
				long filelen = tis.available();
				if (filelen == 0) {
					System.out.println("can not find available. 33333333333333333333333");
				}
				
				daxiao = MyConverter.fileSize(filelen);

				long c = 0;
				fos = new FileOutputStream(file_out);
				byte[] bytes = new byte[bufferSize];
				int count = 0;
				while ((count = tis.read(bytes)) != -1) {
					fos.write(bytes, 0, count);
					fos.flush();
					
					c += count;
					showProcessInfo(file_out.getName() + " , " + 
							MyConverter.fileSize(c) + (filelen > 0 ? " / " + daxiao : ""));
				}
			} finally {

				if (tis != null) {
					tis.close();
				}

				if (fos != null) {
					fos.close();
				}
			}

			Log.info("download file ("+serverIp+":"+serverPort+"("+path+")"+"->"+sourcefileName+") to ("+destPath+") success.",
					MyFtpClient.class);

			return true;
		} catch (Exception e) {
			Log.error(e, MyFtpClient.class);
			return false;
		}
	}
	
	//下载
	public static boolean readFile(MyFtpInfoVo ftp, String sourcefileName, String destPath) {
		return readFile(ftp.getServerIp(), ftp.getServerPort(), ftp.getUsername(), ftp.getPass(), sourcefileName, destPath, 
				ftp.getDirPath());
	}

	public static void main(String[] args) {
		MyFtpInfoVo ftp = new MyFtpInfoVo();
		ftp.setUsername("ftpuser");
		ftp.setPass("PASSWORD_PLACEHOLDER");
		boolean flag = readFile(ftp, "2.rar", "F:\\DownLoads\\FTP\\5\\2.rar");
		System.out.println(flag);
	}
}
