package ssin.util;

/**
 * 一个 FTP 服务器：地址、端口（默认21）、帐号、密码和目录（null 为根目录）
 */
public class MyFtpInfoVo {
	private String serverIp;
	private int serverPort = 21;
	private String username;
	private String pass;
	private String dirPath;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
