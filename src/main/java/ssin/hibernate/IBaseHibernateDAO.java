/*
 * Declares the data-access contract: getting a Hibernate Session, saving, updating and deleting
 * one object or an array of them, counting and paging rows filtered by WhereGnr and sorted by
 * OrderbyGnr, and loading by key.
 */
package ssin.hibernate;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;

public interface IBaseHibernateDAO {
	public Session getSession();

	public void save(Serializable obj);

	public void save(Serializable[] objArr);

	public void update(Serializable obj);

	public void update(Serializable[] objArr);

	public void delete(Serializable obj);

	public void delete(Serializable[] objArr);

	public int getTotal(String hql, WhereGnr where);

	public List getList(String typeTable, WhereGnr where, OrderbyGnr orderby,
			int firstRow, int lastRow);

	public Object findByKey(Class typeClaz, Serializable key);

	public Object[] findByKeys(Class typeClaz, Serializable[] keys);

}
