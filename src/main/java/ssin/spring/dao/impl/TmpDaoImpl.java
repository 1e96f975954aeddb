/*
 * Test DAO whose methods each print a line and save a Banji record named and coded test, using
 * DaoBase's transaction and template helpers; testFn1 commits after saving.
 */
package ssin.spring.dao.impl;

import ssin.spring.DaoBase;
import ssin.spring.dao.TmpDao;

import test.tables.Banji;

public class TmpDaoImpl extends DaoBase implements TmpDao{
	public void testFn1(){
		System.out.println("testFn1 from TmpDaoImpl");
		beginTx();
		Banji bj = new Banji();
		bj.setName("test");
		bj.setCode("test");
		getHt().save(bj);
		commitTx();
	}
	
	public void testFn2(){
		System.out.println("testFn2 from TmpDaoImpl");
		beginTx();
		Banji bj = new Banji();
		bj.setName("test");
		bj.setCode("test");
		getHt().save(bj);
	}
}
