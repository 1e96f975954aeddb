/*
 * Declares the data-access calls that CommDaoImpl implements on a Hibernate template. They cover
 * single and batch save, update, saveOrUpdate and delete of mapped objects, counting and paged
 * lookups built from WhereGnr and OrderbyGnr fragments, and raw HQL or SQL reads and writes. It
 * also gives access to Hibernate sessions or SqlConn wrappers for work these calls do not cover.
 */
package ssin.spring;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;

import ssin.hibernate.OrderbyGnr;
import ssin.hibernate.SqlConn;
import ssin.hibernate.WhereGnr;

public interface CommDao {

	public abstract void delete(Object po);
	public abstract void deleteAll(Object[] pos);
	public abstract void save(Object po);
	public abstract void saveAll(Object[] pos);
	public abstract void update(Object po);
	public abstract void updateAll(Object[] pos);
	public abstract void saveOrUpdate(Object po);
	public abstract void saveOrUpdateAll(Object[] pos);
	public abstract int findTotal(Class cls);
	/**
	 * whereStr is appended directly after the entity alias, so it must carry its own leading space
	 * and where keyword.
	 */
	public abstract int findTotal(Class cls, String whereStr);
	public abstract int findTotal(Class cls,WhereGnr whereGnr);
	public abstract Object findMax(Class cls);
	public abstract List find(String hql);
	public abstract List findByNamedQuery(String queryName);
	public abstract Object findByKey(Class cls, Serializable key);
	/**
	 * A negative start or limit returns every row unpaged.
	 */
	public abstract List find(String hql,int start,int limit);
	public abstract List find(Class cls,WhereGnr whereGnr,OrderbyGnr orderbyGnr);
	public abstract List find(Class cls,WhereGnr whereGnr,OrderbyGnr orderbyGnr,int start,int limit);
	/**
	 * page counts from 0, so the rows read start at page*rows.
	 */
	public abstract List findPage(Class cls,WhereGnr whereGnr,OrderbyGnr orderbyGnr, int page, int rows);
	public abstract void executeHsqlUpdate(String hsql);
	public abstract List findBySql(String sql);
	public abstract List findBySql(String sql,int start,int limit);
	public abstract void updateBySql(String sql);
	/**
	 * openSession returns a new session that the caller must close, while getCurrentSession
	 * returns the one bound to the current context.
	 */
	public abstract Session openSession();
	public abstract Session getCurrentSession();
	public abstract SqlConn openSqlConn();
	public abstract SqlConn getSqlConn();
}
