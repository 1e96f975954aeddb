/*
 * Pairs a Session opened from HibernateSessionFactory with a SqlConn built over it; connect must
 * succeed first, since every other method returns null or false while either is null.
 * transactionStarted, set by startTransaction and cleared by stopTransaction, gates commit and
 * rollback. disConnect drops both references whether or not closing succeeds.
 */
package ssin.hibernate;

import java.sql.Connection;
import java.sql.ResultSet;

import org.hibernate.Session;

import ssin.util.Log;

/**
 * 本类包装了一个Connection和一个Session，所以它处理任何东西都是两个合一的
 * 它的核心任务就是query执行sql语句，后面的所有功能都是为这个功能提供服务！
 *
 */

public class Conn
{
	private SqlConn sqlConn = null;
	private Session session = null;
	private boolean transactionStarted = false;

	public boolean connect()
	{
		try
		{
			session = HibernateSessionFactory.openSession();
			sqlConn = new SqlConn(session);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(e, this.getClass());
			session = null;
			sqlConn = null;
			return false;
		}
	}

	/**
	 * 判断当前是否已经获取了连接
	 */
	public boolean isConnected()
	{
		if (session == null || sqlConn == null)
		{
			return false;
		}
		return true;
	}

	public boolean disConnect()
	{
		try
		{
			// Without a prior successful connect, session is null, the close throws, and the
			// method returns false.
			session.close();
			session = null;
			sqlConn = null;
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(e, this.getClass());
			session = null;
			sqlConn = null;
			return false;
		}
	}

	public ResultSet query(String sql)
	{
		if (!isConnected())
			return null;
		return sqlConn.query(sql);
	}

	public boolean update(String sql)
	{
		if (!isConnected())
			return false;
		return sqlConn.update(sql);
	}

	public boolean startTransaction()
	{
		if (!isConnected())
			return false;
		sqlConn.startTransaction();
		transactionStarted = true;
		return true;
	}

	public boolean stopTransaction()
	{
		if (!isConnected())
			return false;
		sqlConn.stopTransaction();
		transactionStarted = false;
		return true;
	}

	public boolean commit()
	{
		if (!isConnected())
			return false;
		// commit is refused unless startTransaction was called more recently than stopTransaction;
		// otherwise the result from SqlConn is returned.
		if (!transactionStarted)
			return false;
		return sqlConn.commit();
	}

	public boolean rollback()
	{
		if (!isConnected())
			return false;
		if (!transactionStarted)
			return false;
		sqlConn.rollback();
		return true;
	}

	public Connection getConnection()
	{
		if (!isConnected())
			return null;
		return sqlConn.getConnection();
	}

	public Session getSession()
	{
		return session;
	}
}
