/*
 * FTP upload and download built on commons-net FTPClient. Each public transfer opens its own
 * connection through open(), copies the stream in bufferSize chunks and closes through close().
 * After each chunk, a progress line is broadcast to every registered listener. The listener list
 * and bufferSize are static, so all transfers share them. Failures are logged through Log and turn
 * into a false return.
 */
package ssin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class MyFtpClient {

	/**
	 * Each read in both transfers moves at most this many bytes and triggers one flush and one
	 * progress message.
	 */
	public static int	bufferSize	= 256;

	private static List<MyFtpListener>	listeners	= new ArrayList<MyFtpListener>();

	/**
	 * The same listener is registered once; registered listeners are never removed.
	 */
	public static void addMyFtpListener(MyFtpListener frm) {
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
	
	// 连接、登录、进入目录，二进制方式（保持文件字节不变）；任何一步被拒绝都抛出异常
	private static FTPClient open(String server, int port, String user, String password, String path) throws IOException {
		// If any step after connecting fails, the client is logged out and disconnected before the
		// exception is rethrown, so callers receive a closed client or none.
		FTPClient ftpClient = new FTPClient();
		ftpClient.connect(server, port);
		try {
			if (!ftpClient.login(user, password)) {
				throw new IOException("login refused: " + ftpClient.getReplyString());
			}
			if (path.length() != 0 && !ftpClient.changeWorkingDirectory(path)) {
				throw new IOException("cd " + path + " refused: " + ftpClient.getReplyString());
			}
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.enterLocalPassiveMode();
		} catch (IOException e) {
			close(ftpClient);
			throw e;
		}
		return ftpClient;
	}

	/**
	 * Errors from logout and disconnect are ignored so that both steps are attempted.
	 */
	private static void close(FTPClient ftpClient) {
		try {
			ftpClient.logout();
		} catch (IOException e) {
		}
		try {
			ftpClient.disconnect();
		} catch (IOException e) {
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
			// Builds a rooted path such as "/in" or just "/", so open() always gets a non-empty
			// directory.
			String path = ftpDirPath != null ? "/" + ftpDirPath : "/";
			String filename = sourcefile;

			FTPClient ftpClient = open(server, port, user, password, path);

			OutputStream os = null;
			FileInputStream is = null;
			String daxiao = "";
			try {
				File file_in = new File(filename);
				long filelen = file_in.length();
				// A zero length, which File.length also returns for a missing file, aborts before
				// any connection stream is opened.
				if (filelen == 0) {
					throw new Exception("uploaded file is null");
				}
				
				daxiao = MyConverter.fileSize(filelen);

				long c = 0;
				os = ftpClient.storeFileStream(destName);
				if (os == null) {
					throw new IOException("put " + destName + " refused: " + ftpClient.getReplyString());
				}
				is = new FileInputStream(file_in);
				byte[] bytes = new byte[bufferSize];
				int count = 0;
				while ((count = is.read(bytes)) != -1) {
					os.write(bytes, 0, count);
					os.flush();

					c += count;
					showProcessInfo(file_in.getName() + " , " + MyConverter.fileSize(c) + " / " + daxiao);
				}
			} finally {

				if (is != null) {
					is.close();
				}

				// After the data stream is closed, completePendingCommand reads the server's final
				// reply for the transfer. It only runs when a stream was opened.
				if (os != null) {
					os.close();
					ftpClient.completePendingCommand();
				}
				close(ftpClient);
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

			FTPClient ftpClient = open(server, port, user, password, path);

			InputStream tis = null;
			FileOutputStream fos = null;
			String daxiao = "";
			try {
				// 进度的总数为服务器上文件的大小
				FTPFile[] remote = ftpClient.listFiles(sourcefileName);
				// Unless the listing gives exactly one entry, the size is treated as 0 and the
				// progress lines omit the total.
				long filelen = remote.length == 1 ? remote[0].getSize() : 0;
				tis = ftpClient.retrieveFileStream(sourcefileName);
				if (tis == null) {
					throw new IOException("get " + sourcefileName + " refused: " + ftpClient.getReplyString());
				}
				File file_out = new File(destPath);
				if (!file_out.exists()) {
					file_out.createNewFile();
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

				// The stream is closed before completePendingCommand, which waits for the server's
				// transfer reply.
				if (tis != null) {
					tis.close();
					ftpClient.completePendingCommand();
				}

				if (fos != null) {
					fos.close();
				}
				close(ftpClient);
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
		// Only the user name and password are set; the server and port are whatever MyFtpInfoVo
		// holds by default.
		MyFtpInfoVo ftp = new MyFtpInfoVo();
		ftp.setUsername("ftpuser");
		ftp.setPass("PASSWORD_PLACEHOLDER");
		boolean flag = readFile(ftp, "2.rar", "F:\\DownLoads\\FTP\\5\\2.rar");
		System.out.println(flag);
	}
}
