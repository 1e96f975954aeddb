/*
 * Runs one queued DbUpdateDefine through the shared DAO from SsinSpringCtx instead of a Hibernate
 * session held here. It then reports the outcome to SqliteDbUpdator if the job asked for it. The
 * operation code selects the DAO method. The close-session code has no case here and does nothing,
 * yet it is still reported as a success when notification was requested.
 */
package ssin.hibernate.sqlite;

import ssin.spring.SsinSpringCtx;
import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;

/**
 * 使用spring方式保存、更新、删除数据，便于统一管理，而非使用hibernate的session，随意碎片持有
 */
public class SpringJobDefine implements JobDefine {

	@Override
	public void doJob(JobBean job) {

		if(job==null) return;
		if(!(job.getJob() instanceof DbUpdateDefine)) return;
		
		DbUpdateDefine vo = (DbUpdateDefine) job.getJob();		
		
		//成功标志
		boolean succ = false;
		
		// Any exception from the DAO is printed and turned into a false result.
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
	
		//根据不同操作码operCode执行不同操作
		switch(vo.getOperCode()){
		case DbUpdateDefine._insert:
			SsinSpringCtx.getCommDao().save(vo.getPo());
			
			break;
		case DbUpdateDefine._update:
			SsinSpringCtx.getCommDao().update(vo.getPo());
			break;
		case DbUpdateDefine._delete:
			SsinSpringCtx.getCommDao().delete(vo.getPo());
			break;
		case DbUpdateDefine._insertMulti:
			SsinSpringCtx.getCommDao().saveAll(vo.getPos());
			break;
		case DbUpdateDefine._updateMulti:
			SsinSpringCtx.getCommDao().updateAll(vo.getPos());
			break;
		case DbUpdateDefine._deleteMulti:
			SsinSpringCtx.getCommDao().deleteAll(vo.getPos());
			break;
		case DbUpdateDefine._executeUpdate:
			// The HQL code goes to executeHsqlUpdate, while the simple-SQL code below goes to
			// updateBySql.
			SsinSpringCtx.getCommDao().executeHsqlUpdate(vo.getHsql());
			break;
		case DbUpdateDefine._simpleSql:
			SsinSpringCtx.getCommDao().updateBySql(vo.getHsql());
			break;
		default:
		}
	}
}
