/*
 * Interface that DaoManager pairs with TmpDaoImpl under the key TmpDao.
 */
package ssin.spring.dao;

public interface TmpDao {
	public void testFn1();
	public void testFn2();
}
