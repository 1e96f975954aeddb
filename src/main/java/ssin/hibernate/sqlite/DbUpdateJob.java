/*
 * Runs one queued DbUpdateDefine against Hibernate on the worker thread. It gets a session,
 * optionally wraps the write in a transaction, and dispatches on the operation code to BasicOper
 * or a native SQL update. It then reports success to SqliteDbUpdator when the job asked for that.
 * The session mode and transaction setting are read from SqliteDbUpdator's static fields on every
 * call. Exceptions from the write are caught in doJob and printed, so a failed write reaches the
 * caller only as a false result.
 */
package ssin.hibernate.sqlite;

import org.hibernate.Session;
import org.hibernate.Transaction;

import ssin.hibernate.BasicOper;
import ssin.hibernate.HibernateSessionFactory;
import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;

/**
 * 根据DbUpdateDefine内容，使用hibernate的session进行sqlite数据库数据的操作，TRANSACTION_USE为true时在事务中执行
 */
public class DbUpdateJob implements JobDefine {

	@Override
	public void doJob(JobBean job) {

		// Beans that are null or carry another payload type are ignored, and nothing is reported
		// for them.
		if(job==null) return;
		if(!(job.getJob() instanceof DbUpdateDefine)) return;
		
		DbUpdateDefine vo = (DbUpdateDefine) job.getJob();
		
		if(vo.getOperCode()==DbUpdateDefine._closeSession){
			// Closing applies only in getSession mode; in openSession mode, doUpdate closes each
			// session itself.
			if(SqliteDbUpdator.SESSION_FETCH_TYPE==SqliteDbUpdator._GETSESSION){
				HibernateSessionFactory.closeSession();
			}
			
			//需要通知给外面？
			if(vo.isNeedTellFinished()){
				// The close step is reported as successful without any check.
				SqliteDbUpdator.getInstance().tellJobFinished(vo.getUuid(),true);
			}
			return;
		}
		
		//成功标志
		boolean succ = false;
		
		// succ becomes true only if doUpdate returns normally; any exception, including the
		// rethrow after rollback, leaves it false.
		try{
			this.doUpdate(vo);
			succ = true;
		}catch(Exception e){
			e.printStackTrace();
			succ = false;
		}
		
		//需要通知给外面？
		if(vo.isNeedTellFinished()){
			SqliteDbUpdator.getInstance().tellJobFinished(vo.getUuid(),succ);
		}

	}
	

	private void doUpdate(DbUpdateDefine vo){
		
		//1、获取session链接
		Session session = null;
		
		// Open mode creates a new session per job and closes it at the end, while get mode keeps
		// the factory's session for later jobs.
		if(SqliteDbUpdator.SESSION_FETCH_TYPE==SqliteDbUpdator._OPENSESSION){
			session = HibernateSessionFactory.openSession();
		}else{
			session = HibernateSessionFactory.getSession();
		}
		
		//2、开启事务
		Transaction tx = null;
		try{
		// Without TRANSACTION_USE, tx stays null, so both commit and rollback are skipped.
		if(SqliteDbUpdator.TRANSACTION_USE) tx = session.beginTransaction();
		
		//3、根据不同操作码operCode执行不同操作（操作需要session支持）
		switch(vo.getOperCode()){
		case DbUpdateDefine._insert:
			BasicOper.insert(session, vo.getPo());
			break;
		case DbUpdateDefine._update:
			BasicOper.update(session, vo.getPo());
			break;
		case DbUpdateDefine._delete:
			BasicOper.delete(session, vo.getPo());
			break;
		case DbUpdateDefine._insertMulti:
			BasicOper.insertAll(session, vo.getPos());
			break;
		case DbUpdateDefine._updateMulti:
			BasicOper.updateAll(session, vo.getPos());
			break;
		case DbUpdateDefine._deleteMulti:
			BasicOper.deleteAll(session, vo.getPos());
			break;
		case DbUpdateDefine._executeUpdate:
			BasicOper.executeHsqlUpdate(session, vo.getHsql());
			break;
		case DbUpdateDefine._simpleSql:
			// Runs the text as native SQL rather than HQL.
			session.createSQLQuery(vo.getHsql()).executeUpdate();
			break;
		// Unknown codes do nothing, and an open transaction is still committed.
		default:
		}
		
		//4、提交事务
		if(tx!=null) tx.commit();
		}catch(RuntimeException e){
			// 失败的工作回滚，并丢弃其session，下一个工作不会带上它的改动
			if(tx!=null && tx.isActive()) tx.rollback();
			if(SqliteDbUpdator.SESSION_FETCH_TYPE==SqliteDbUpdator._OPENSESSION) session.close();
			else HibernateSessionFactory.closeSession();
			// Rethrown so doJob records the job as failed.
			throw e;
		}
		
		//5、openSession方式时关闭session链接，getSession方式保留以便重用
		if(SqliteDbUpdator.SESSION_FETCH_TYPE==SqliteDbUpdator._OPENSESSION){
			// Reached only on success, because the failure path above has already closed the
			// session.
			session.close();
		}
	}
	
	
}
