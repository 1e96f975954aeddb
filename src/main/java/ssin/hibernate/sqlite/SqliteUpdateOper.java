package ssin.hibernate.sqlite;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class SqliteUpdateOper {

	/**
	 * sqlite更新操作锁，用于同步sqlite更新操作，局部变量势必不行
	 */
	public static volatile String sqliteUpdateLock = new String("sqliteUpdateLock");
	
	/**
	 * sqlite更新操作insert
	 * @param session 
	 * @param obj 被保存对象
	 * @throws HibernateException hibernate异常，外部处理
	 */
	public static synchronized void insert(Session session,Object obj) throws HibernateException{
		// Calls are serialized on the SqliteUpdateOper class monitor, and HibernateException
		// passes to the caller.
		session.save(obj);
	}	
}
