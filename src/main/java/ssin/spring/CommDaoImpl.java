/*
 * Implements CommDao on the HibernateTemplate supplied by DaoBase. Single-object writes go
 * straight to the template, and batch writes loop over the array or, for delete, wrap it in a
 * collection. Query methods build HQL as "from <entity class name> as t" followed by the WhereGnr
 * and OrderbyGnr fragments, then run it in a HibernateCallback that treats a negative start or
 * limit as no paging. Native SQL reads use SQLQuery, and native SQL writes use a JDBC Statement on
 * the session's connection.
 */
package ssin.spring;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;

import ssin.hibernate.OrderbyGnr;
import ssin.hibernate.SqlConn;
import ssin.hibernate.WhereGnr;

public class CommDaoImpl extends DaoBase implements CommDao {
	/**
	 * HQL: Hibernate Query Language
	 * SQL: Structure Query Language
	 */
	
	public void delete(Object po){
		getHt().delete(po);
	}
	public void deleteAll(Object[] pos){
		// The array is copied into a list because the template's deleteAll takes a Collection.
		Collection collection = new ArrayList();
		for(Object po : pos){
			collection.add(po);
		}
		getHt().deleteAll(collection);
	}
	
	public List find(String hql) {
		return getHt().find(hql);
	}

	public Object findByKey(Class cls, Serializable key) {
		return getHt().get(cls, key);
	}
	public List findByNamedQuery(String queryName) {
		return getHt().findByNamedQuery(queryName);
	}
	public List find(String hql,int start,int limit){
		// The anonymous callback can only capture final locals, hence these copies.
		final String fhql = hql;
		final int fstart = start;
		final int flimit = limit;
		List list = getHt().executeFind(new HibernateCallback() {

			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				Query query = session.createQuery(fhql);
				// Paging applies only when both values are non-negative, so find(hql, -1, -1)
				// returns all rows.
				if (fstart >= 0 && flimit >= 0) {
					query.setFirstResult(fstart);  //Set the position of the first Query  result to retrieve.
					query.setMaxResults(flimit);   //Set an upper limit to the maximum  number of Query results to retrieve.
				}
				return query.list();
			}
		});
		return list;
	}

	public int findTotal(Class cls){
		String hql = "select count(t) from "+cls.getName()+" as t";
		List list = getHt().find(hql);
		// A count query yields one row holding a Number, and intValue truncates any count above
		// Integer.MAX_VALUE.
		Number i = (Number)list.get(0);
		return i.intValue();
	}

	public void save(Object po){
		getHt().save(po);
	}

	public void saveOrUpdate(Object po){
		getHt().saveOrUpdate(po);
	}
	
	public void update(Object po){
		getHt().update(po);
	}

	public void executeHsqlUpdate(String hsql){
		final String fhql = hsql;
		getHt().executeWithNativeSession(
			new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException,SQLException{
					Query query = session.createQuery(fhql);
					// Runs a bulk HQL update or delete, and the affected-row count is discarded.
					query.executeUpdate();
					return null;
				}
			}
		);
	}
	
	public List find(Class cls,WhereGnr whereGnr,OrderbyGnr orderbyGnr,int start, int limit){
		//得到hql
		String hsql = "from "+cls.getName()+" as t ";
		if(whereGnr!=null){
			// The where fragment must come before the order fragment, and each is appended exactly
			// as its generator returns it.
			hsql += whereGnr.getWhereStmt();
		}
		if(orderbyGnr!=null){
			hsql += orderbyGnr.getOrderbyStmt();
		}
		//查找数据库
		return this.find(hsql, start, limit);
	}
	
	public Object findMax(Class cls){
		final Class fcls = cls;
		// Every row is loaded in descending id order and the first is kept, so the entity needs an
		// id property.
		final String fhql = "from "+fcls.getName()+" as t order by t.id desc";
		return getHt().executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				Query query = session.createQuery(fhql);
				List list = query.list();
				// An empty table yields null instead of an exception.
				if(list==null || list.size()==0){
					return null;
				}else{
					return list.get(0);
				}
			}
		});
	}
	
	/*
	 * int page : start from 0
	 */
	public List findPage(Class cls, WhereGnr wg, OrderbyGnr obg, int page, int rows) {
		// For example, page 2 with 10 rows gives start 20 and limit 10; a negative page keeps
		// start negative, which disables paging and returns all rows.
		int start = (page<0?page:page*rows);
		int limit = rows;
		return this.find(cls, wg, obg, start, limit);
	}

	public int findTotal(Class cls, String whereStr) {
		// whereStr follows "as t" with no space, so it must begin with one, e.g. " where t.x=1".
		String hql = "select count(t) from "+cls.getName()+" as t";
		if(whereStr!=null){
			hql += whereStr;
		}
		List list = getHt().find(hql);
		Number i = (Number)list.get(0);
		return i.intValue();
	}
	
	public int findTotal(Class cls, WhereGnr wg) {
		String hql = "select count(t) from "+cls.getName()+" as t";
		if(wg!=null){
			hql += wg.getWhereStmt();
		}
		List list = getHt().find(hql);
		Number i = (Number)list.get(0);
		return i.intValue();
	}

	public Session openSession() {
		return getHt().getSessionFactory().openSession();
	}

	public SqlConn getSqlConn() {
		// The wrapped session is the factory's current one, whereas openSqlConn wraps a newly
		// opened session.
		return new SqlConn(getHt().getSessionFactory().getCurrentSession());
	}

	public SqlConn openSqlConn() {
		return new SqlConn(getHt().getSessionFactory().openSession());
	}

	public Session getCurrentSession() {
		return getHt().getSessionFactory().getCurrentSession();
	}

	public void saveAll(Object[] pos) {
		// Each object goes through its own template call in array order.
		for(int i=0;i<pos.length;i++){
			getHt().save(pos[i]);
		}
	}

	public void updateAll(Object[] pos) {
		for(int i=0;i<pos.length;i++){
			getHt().update(pos[i]);
		}
	}

	public void saveOrUpdateAll(Object[] pos) {
		for(int i=0;i<pos.length;i++){
			getHt().saveOrUpdate(pos[i]);
		}
	}

	public List findBySql(String sql) {
		final String fsql = sql;
		return (List)getHt().executeWithNativeSession(
			new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException,SQLException{
					SQLQuery query = session.createSQLQuery(fsql);
					return query.list();
				}
			}
		);
	}

	public void updateBySql(String sql) {
		final String fsql = sql;
		getHt().executeWithNativeSession(
			new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException,SQLException{
					// The SQL runs on the session's raw JDBC connection, and the finally block
					// closes the statement even when the update fails.
					Statement stmt = session.connection().createStatement();
					try {
						stmt.executeUpdate(fsql);
					} finally {
						stmt.close();
					}
					return null;
				}
			}
		);
	}

	public List find(Class cls, WhereGnr whereGnr, OrderbyGnr orderbyGnr) {
		// -1 for both start and limit turns paging off.
		return this.find(cls, whereGnr, orderbyGnr, -1, -1);
	}

	public List findBySql(String sql, int start, int limit) {
		final String fsql = sql;
		final int fstart = start;
		final int flimit = limit;
		return (List)getHt().executeWithNativeSession(
			new HibernateCallback(){
				public Object doInHibernate(Session session) throws HibernateException,SQLException{
					SQLQuery query = session.createSQLQuery(fsql);
					// The same paging rule as the HQL find applies here.
					if (fstart >= 0 && flimit >= 0) {
						query.setFirstResult(fstart);  //Set the position of the first Query  result to retrieve.
						query.setMaxResults(flimit);   //Set an upper limit to the maximum  number of Query results to retrieve.
					}
					return query.list();
				}
			}
		);
	}
}
