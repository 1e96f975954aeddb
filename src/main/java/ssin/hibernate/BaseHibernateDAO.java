/*
 * Implements IBaseHibernateDAO by running each operation on the Session that getSession returns,
 * which here comes from HibernateSessionFactory and which subclasses such as Dao replace. Array
 * variants fetch the session once and apply the call to each element in order. Nothing here
 * begins, commits or flushes a transaction, so that stays with the caller.
 */
package ssin.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class BaseHibernateDAO implements IBaseHibernateDAO
{
    @Override
    public Session getSession() {
    	return HibernateSessionFactory.getSession();
    }

    @Override
    public void delete(Serializable obj) {
        getSession().delete(obj);
    }

    @Override
    public void delete(Serializable[] objs) {
    	Session sess = getSession();
        for ( int i=0;i<objs.length; i++ )
        {
        	sess.delete(objs[i]);
        }
    }


    @Override
    public Object findByKey(Class cls, Serializable key)
    {
    	Object po = null;
    	// load may return a proxy without reading the database; a missing row then shows as an
    	// exception when the proxy is first used, not as null.
    	po = getSession().load(cls, key);
    	return po;
    }

    @Override
    public Object[] findByKeys(Class cls, Serializable[] keys)
    {
    	Session sess = getSession();
    	Object[] pos = new Object[keys.length];
    	for ( int i=0;i<pos.length; i++ )
        {
    		pos[i] = sess.load(cls, keys[i]);
    	}
    	return pos;
    }


    @Override
    public List getList(String classname, WhereGnr wg, OrderbyGnr obg, int page, int rows)
    {
    	// The where and order fragments are appended after the alias t, so their conditions must
    	// refer to t.
    	String hsql = "from " + classname + " as t ";
		if (wg != null)
		{
			hsql += wg.getWhereStmt();
		}
		if (obg != null)
		{
			hsql += obg.getOrderbyStmt();
		}
    	Query q = getSession().createQuery(hsql);
    	// page is zero-based: page 2 with rows 10 skips 20 rows and returns up to 10; a negative
    	// page or rows of 0 returns every match.
    	if (page >= 0 && rows > 0)
		{
			q.setFirstResult(page * rows);
			q.setMaxResults(rows);
		}
		List list = q.list();
		return list;
    }


    @Override
    public int getTotal(String classname, WhereGnr wg)
    {
    	Session session = getSession();
    	List list = null;
    	int count = 0;
    	String hsql = "select count(t) from " + classname + " as t ";
		if (wg != null)
		{
			hsql += wg.getWhereStmt();
		}
		Query q = session.createQuery(hsql);
		list = q.list();
		// A count query yields exactly one row, read as Number so the int conversion works
		// whatever numeric type the count comes back as.
		Number i = (Number)list.get(0);
		count = i.intValue();
		return count;
    }

    @Override
    public void save(Serializable obj)
    {
    	getSession().save(obj);
    }

    @Override
    public void save(Serializable[] objs)
    {
    	Session sess = getSession();
        for ( int i=0;i<objs.length; i++ )
        {
        	sess.save(objs[i]);
        }
    }

	@Override
	public void update(Serializable obj)
	{
		getSession().update(obj);
	}

	@Override
	public void update(Serializable[] objs)
	{
		Session sess = getSession();
        for ( int i=0;i<objs.length; i++ )
        {
        	sess.update(objs[i]);
        }
	}
}
