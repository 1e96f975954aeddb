/*
 * Template for a one-shot JDBC job. run() calls init() to take a Conn for the default alias from
 * MultiHibernateSessGnr and connect it. It calls the subclass's process() only when that
 * succeeded, logs any exception process() throws, then calls unInit() to disconnect. When init
 * fails, nothing else runs and no disconnect is attempted.
 */
package ssin.hibernate;

import ssin.dbconnutil.Conn;
import ssin.util.Log;

public abstract class JDBCService {

	protected Conn conn = null;
	private boolean initSucc = false;

	public JDBCService() {

	}

	public void init() {
		conn = MultiHibernateSessGnr.getJdbcConn(null);
		// 方言不在列表中时没有 Conn；连不上时也不算初始化成功，process 不运行
		initSucc = conn != null && conn.connect();
	}

	public void unInit(boolean succ) {
		if (conn != null && initSucc) {
			conn.disConnect();
			conn = null;
			initSucc = false;
		}
	}

	protected abstract void process() throws Exception;

	public void run() {
		this.init();
		if (this.initSucc == true) {
			boolean processSucc = false;
			try {
				this.process();
				processSucc = true;
			} catch (Exception e) {
				Log.debug("Service.run()-->this.process()时候发生异常：", this.getClass());
				Log.error(e, this.getClass());
				processSucc = false;
			}
			this.unInit(processSucc);
		}
	}

	public Conn getConn() {
		return conn;
	}

	public boolean isInitSucc() {
		return initSucc;
	}

}
