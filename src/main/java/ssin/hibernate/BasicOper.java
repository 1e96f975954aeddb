/*
 * Static helpers that run work on a Hibernate Session the caller supplies: single and batch save,
 * update and delete, plus HQL count, list, max and bulk statements built from a class name with
 * optional where and order fragments, and conversion between files and Blobs. Only openSession and
 * getConn2 obtain connections, and both synchronize on the FlagStr monitor so one thread at a time
 * does so. No method commits, flushes or closes the session; that stays with the caller. Paging
 * comes as a zero-based page with rows per page, or as an absolute start offset with a limit.
 */
package ssin.hibernate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

import ssin.util.Log;

/**
 * Hibernate的基本操作类，之所以称为BasicOper，是因为不但包括了基本操作，还把许多针对单个数据库的
 * Conn分配获取等操作封装到了一起。
 */

public class BasicOper
{
	/**
	 * openSession and getConn2 lock on whatever object this field holds at the time of the call.
	 */
	public static String FlagStr = "sharedStr";

	public static ssin.dbconnutil.Conn getConn2()
	{
		synchronized (FlagStr)
		{
			return MultiHibernateSessGnr.getJdbcConn(null);
		}
	}

	public static SqlConn getSqlConn(Session session)
	{
		return new SqlConn(session);
	}

	public static Session openSession()
	{
		synchronized (FlagStr)
		{
			try
			{
				// Any failure is logged and turned into null, so callers must check the result
				// before use.
				return HibernateSessionFactory.openSession();
			}
			catch (Exception e)
			{
				Log.error(e, BasicOper.class);
				return null;
			}
		}
	}

	public static void insert(Session session, Object obj)
			throws HibernateException
	{
		session.save(obj);
	}

	public static void insertAll(Session session, Object[] obj)
			throws HibernateException
	{
		for (int i = 0; i < obj.length; i++)
		{
			session.save(obj[i]);
		}
	}

	public static void update(Session session, Object obj)
			throws HibernateException
	{
		session.update(obj);
	}

	public static void updateAll(Session session, Object[] obj)
			throws HibernateException
	{
		for (int i = 0; i < obj.length; i++)
		{
			session.update(obj[i]);
		}
	}

	public static void delete(Session session, Object obj)
			throws HibernateException
	{
		session.delete(obj);
	}

	public static void deleteAll(Session session, Object[] obj)
			throws HibernateException
	{
		for (int i = 0; i < obj.length; i++)
		{
			session.delete(obj[i]);
		}
	}

	public static void deleteData(Session session, String classname,
			String whereStr)
	{
		// An HQL bulk delete goes straight to the database, so it does not cascade or touch
		// objects already loaded in the session; whereStr is appended as is and must refer to
		// alias t, e.g. where t.id > 5.
		String hsql = "delete from " + classname + " as t ";
		if (whereStr != null)
		{
			hsql += whereStr;
		}
		Query q = session.createQuery(hsql);
		q.executeUpdate();
	}

	public static int getTotal(Session session, String classname, WhereGnr wg)
			throws HibernateException
	{
		List list = null;
		int count = 0;
		String hsql = "select count(t) from " + classname + " as t ";
		if (wg != null)
		{
			hsql += wg.getWhereStmt();
		}
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		list = q.list();
		// The count query returns one row; reading it as Number avoids depending on the exact
		// numeric type.
		Number i = (Number) list.get(0);
		count = i.intValue();

		return count;
	}

	/**
	 * The passed class needs an "id" field; returns the entity with the
	 * largest id, or null when there is none.
	 */
	public static Object getMax(Session session, Class cls)
			throws HibernateException
	{
		List list = null;
		Long max = null;
		// The max is cast to Long, so the id property must be mapped as a long value.
		String hsql = "select max(t.id) from " + cls.getName() + " as t ";
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		list = q.list();
		if (list != null && list.size() != 0)
		{
			max = (Long) list.get(0);
			Log.debug("aaaa->" + max, BasicOper.class);
			// max over an empty table yields one row holding null, which ends here as null instead
			// of a load call.
			if (max == null)
				return null;
			else
				return session.load(cls, max);
		}
		return null;
	}

	public static int getTotalByStr(Session session, String classname,
			String whereStr) throws HibernateException
	{
		List list = null;
		int count = 0;
		String hsql = "select count(t) from " + classname + " as t ";
		if (whereStr != null)
		{
			hsql += whereStr;
		}
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);

		list = q.list();
		Number i = (Number) list.get(0);
		count = i.intValue();

		return count;
	}

	public static List getList(Session session, String classname, WhereGnr wg,
			OrderbyGnr obg, int page, int rows) throws HibernateException
	{
		String hsql = "from " + classname + " as t ";
		if (wg != null)
		{
			hsql += wg.getWhereStmt();
		}
		if (obg != null)
		{
			hsql += obg.getOrderbyStmt();
		}
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		if (page >= 0 && rows > 0)
		{
			// page 3 with rows 25 starts at row 75 and returns at most 25; otherwise every match
			// is returned.
			q.setFirstResult(page * rows);
			q.setMaxResults(rows);
		}

		List list = q.list();
		return list;
	}

	public static List getListByStartLimit(Session session, String classname,
			WhereGnr wg, OrderbyGnr obg, int start, int limit)
			throws HibernateException
	{
		String hsql = "from " + classname + " as t ";
		if (wg != null)
		{
			hsql += wg.getWhereStmt();
		}
		if (obg != null)
		{
			hsql += obg.getOrderbyStmt();
		}
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		if (start >= 0 && limit > 0)
		{
			// start is an absolute offset: start 20 with limit 10 returns matches 21 to 30.
			q.setFirstResult(start);
			q.setMaxResults(limit);
		}

		List list = q.list();
		return list;
	}

	public static List getListByStr(Session session, String classname,
			String whereStr, OrderbyGnr obg, int page, int rows)
			throws HibernateException
	{
		String hsql = "from " + classname + " as t ";
		if (whereStr != null)
		{
			hsql += whereStr;
		}
		if (obg != null)
		{
			hsql += obg.getOrderbyStmt();
		}
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		if (page >= 0 && rows > 0)
		{
			q.setFirstResult(page * rows);
			q.setMaxResults(rows);
		}

		List list = q.list();
		return list;
	}

	public static List getListByStrStartLimit(Session session,
			String classname, String whereStr, OrderbyGnr obg, int start,
			int limit) throws HibernateException
	{
		String hsql = "from " + classname + " as t ";
		if (whereStr != null)
		{
			hsql += whereStr;
		}
		if (obg != null)
		{
			hsql += obg.getOrderbyStmt();
		}
		Log.debug(hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		if (start >= 0 && limit > 0)
		{
			q.setFirstResult(start);
			q.setMaxResults(limit);
		}

		List list = q.list();
		return list;
	}

	public static Object findByKey(Session session, Class cls, Serializable key)
			throws HibernateException
	{
		Object po = null;
		po = session.load(cls, key);
		return po;
	}

	public static Object[] findByKeys(Session session, Class cls,
			Serializable[] key) throws HibernateException
	{
		Object[] po = new Object[key.length];
		for (int i = 0; i < key.length; i++)
		{
			po[i] = session.load(cls, key[i]);
		}
		return po;
	}

	// 一个公用的方法来执行批更新
	public static void executeHsqlUpdate(Session session, String hsql)
	{
		Log.debug("update hsql->" + hsql, BasicOper.class);
		Query q = session.createQuery(hsql);
		// The HQL is logged first, and the affected row count from executeUpdate is dropped.
		q.executeUpdate();
	}

	public static List executeHsqlSelect2(Session session, String hsql,
			int page, int rows)
	{
		Query q = session.createQuery(hsql);

		if (page >= 0 && rows > 0)
		{
			q.setFirstResult(page * rows);
			q.setMaxResults(rows);
		}

		List list = q.list();
		return list;
	}

	public static List<Object[]> executeHsqlSelect(Session session,
			String hsql, int page, int rows)
	{
		Query q = session.createQuery(hsql);

		if (page >= 0 && rows > 0)
		{
			q.setFirstResult(page * rows);
			q.setMaxResults(rows);
		}

		// Rows are Object[] only when the HQL selects more than one item; a single-item select
		// gives plain values despite the declared type.
		List<Object[]> list = q.list();
		return list;
	}

	public static List<Object[]> executeHsqlSelectStartLimit(Session session,
			String hsql, int start, int limit)
	{
		Query q = session.createQuery(hsql);

		if (start >= 0 && limit > 0)
		{
			q.setFirstResult(start);
			q.setMaxResults(limit);
		}

		List<Object[]> list = q.list();
		return list;
	}

	// 将文件转化成blob对象
	public static Blob toBlobFromFile(File f)
	{
		Blob blob = null;
		try
		{
			FileInputStream fis = new FileInputStream(f);
			// Any exception, including a missing file, is swallowed and yields null without
			// logging.
			blob = Hibernate.createBlob(fis);
		}
		catch (Exception e)
		{
			blob = null;
		}
		return blob;
	}

	/**
	 * 将数据库中的blob字段存为文件
	 * @param blob 数据库中的blob对象
	 * @param destFile 目标文件
	 * @param forceReWrite 如果要保存的文件已经存在，是否强制覆盖
	 * @return destFile 返回目标文件，如果保存成文件失败，则返回null
	 */
	public static File toFileFromBlob(Blob blob, File destFile,
			boolean forceReWrite)
	{
		// An existing file is returned untouched when overwrite is off, the same value as after a
		// successful write.
		if (destFile.exists() && !forceReWrite)
		{
			return destFile;
		}
		try
		{
			if (!destFile.exists())
			{
				destFile.createNewFile();
			}
			InputStream is = blob.getBinaryStream();
			FileOutputStream fos = new FileOutputStream(destFile);
			byte[] b = new byte[1024];
			int j = 0;
			// Copies in 1024-byte chunks; read gives the byte count j, or -1 at end of stream, and
			// only j bytes are written each time.
			while ((j = is.read(b)) != -1)
			{
				fos.write(b, 0, j);
				fos.flush();
			}
			fos.close();
			is.close();
			return destFile;
		}
		catch (Exception e)
		{
			// Any I/O or SQL failure while copying gives null.
			return null;
		}
	}
}
