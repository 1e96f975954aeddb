/*
 * Sends every BaseHibernateDAO operation to a session from MultiHibernateSessGnr: the one for the
 * alias given at construction, or the default when none was given.
 */
package ssin.hibernate;

import org.hibernate.Session;

/**
 * 本类为数据访问基类，为子类提供持久化基本操作和数据库连接基本操作的封装实现
 * 子类只需要按service的不同进行增加具体的操作实现方法即可
 * 数据库的操作触发是从service开始的 
 *
 */

public class Dao extends BaseHibernateDAO
{
	private String alianame = null;
	public Dao(String alianame)
	{
		this.alianame = alianame;
	}

	public Dao()
	{
	}

	@Override
	public Session getSession()
	{
		if (alianame != null)
		{
			return MultiHibernateSessGnr.getSession(alianame);
		}
		return MultiHibernateSessGnr.getDefaultSession();
	}
}
