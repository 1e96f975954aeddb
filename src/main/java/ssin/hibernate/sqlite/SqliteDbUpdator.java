/*
 * Serialises SQLite writes by sending every DbUpdateDefine to one named WorkerFactory worker,
 * which runs DbUpdateJob or SpringJobDefine, depending on use_SsinSpring at start time. Callers
 * queue jobs with addJob, or with addJobNeedReturn followed by polling isJobFinished.
 * isJobFinished sleeps, looks for the matching DbUpdateFinishedVo that the runner added through
 * tellJobFinished, and removes it. start must come before queuing. stop queues a close job, waits
 * for it, removes the worker and drops unclaimed results. The st methods forward to the single
 * instance.
 */
package ssin.hibernate.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ssin.timerworker.JobBean;
import ssin.timerworker.WorkerFactory;

/**
 * 为了解决sqlite写入冲突问题。
 * 1、数据库数据写操作仅仅在一个线程完成，其它线程都往此线程投递数据或请求。=》串行化
 * 2、类似hibernate的session。
 * 3、也需要队列的支持
 */
public class SqliteDbUpdator {

	//提供提取session类型
	public static final int _OPENSESSION=1;
	public static final int _GETSESSION=2;
	
	/**
	 * DbUpdateJob reads this and TRANSACTION_USE on every job, so a change affects jobs run after
	 * it; SpringJobDefine reads neither.
	 */
	public static int SESSION_FETCH_TYPE=_OPENSESSION;
	public static boolean TRANSACTION_USE=true;
	/**
	 * Read only in start, so it must be set before start is called.
	 */
	public static boolean use_SsinSpring=true; //使用spring方式，而不使用hibernate方式

	/**
	 * 单例方式运行
	 * @category SqliteDbUpdator单例
	 */
	private static SqliteDbUpdator instance = null;
	public static SqliteDbUpdator getInstance(){
		// Creates the single instance on first use.
		if(instance==null) instance = new SqliteDbUpdator();		
		return instance;
	}	
	
	private final String workerName = "SqliteDbUpdatorInstance"; //workerfactory中此工作线程的名称
	/**
	 * Results wait here until a caller claims them through isJobFinished; results nobody polls for
	 * stay until stop clears the list.
	 */
	private List<DbUpdateFinishedVo> finishedList = Collections.synchronizedList(new ArrayList<DbUpdateFinishedVo>());//线程处理完成标志列表，工作线程和调用线程都用
	
	
	/**
	 * private 构造函数
	 */
	private SqliteDbUpdator(){}
	
	/**
	 * job处理完成后，工作线程会调用此方法<br/>
	 * 此方法对外开放
	 */
	public void tellJobFinished(int jobUuid,boolean succ){
		this.finishedList.add(new DbUpdateFinishedVo(jobUuid, succ));
	}
	
	/**
	 * job是否处理完成，找到完成标志后从列表中移除（每次查找前空等waitmill毫秒，最多查找times次）
	 * @param job
	 * @return boolean
	 */
	public boolean isJobFinished(DbUpdateDefine job,long waitmill,int times){
		
		// Stays false on timeout, so false means either the job failed or it was not found in
		// time.
		boolean flag = false;
		
		//监视完成列表
		DbUpdateFinishedVo inte = new DbUpdateFinishedVo(job.getUuid());
		// Sleeps before each look, so even an already finished job costs at least waitmill ms. A
		// times value of 0 or less returns false at once. With the defaults, the worst case is 3 x
		// 650 = 1950 ms.
		for(int i=0;i<times;i++){
			//等待一下=>空耗掉
			try {
				// An interrupt ends only the current sleep, and the loop goes on.
				Thread.sleep(waitmill);
			} catch (InterruptedException e) {
				// 绝大数情况下，其实不会来到这个地方
			}
			
			// 查找和移除之间列表不能被别的线程改动
			synchronized(this.finishedList){
			int index = this.finishedList.indexOf(inte);
			if(index>=0){
				//找到了，成功
				inte = this.finishedList.remove(index);
				// Returns the success flag the job reported, not merely that it finished.
				flag = inte.isSucc();
				break;
			}		
			}
			
		}
		
		return flag;
	}
	
	/**
	 * job是否处理完成，进行一次查找，空耗约waitmill毫秒
	 * @param job
	 * @return boolean
	 */
	public boolean isJobFinished(DbUpdateDefine job,long waitmill){
		return this.isJobFinished(job, waitmill,1);
	}
	
	public boolean isJobFinishedByTimes(DbUpdateDefine job,int times){
		return this.isJobFinished(job, 650,times);
	}	
	
	/**
	 * job是否处理完成，默认最多进行3次查找，每次空耗650毫秒
	 * @param job
	 * @return boolean
	 */
	public boolean isJobFinished(DbUpdateDefine job){
		return this.isJobFinished(job, 650,3);
	}
	
	/**
	 * 启动worker
	 */
	public void start(){
		// The runner is chosen here once; jobs queued later all go to the worker created now.
		if(!SqliteDbUpdator.use_SsinSpring)
		WorkerFactory.getInstance().createAWorker(this.workerName, new DbUpdateJob(), 1, 1, false);
		else
		WorkerFactory.getInstance().createAWorker(this.workerName, new SpringJobDefine(), 1, 1, false);	
		
	}
	
	/**
	 * 关闭worker
	 */
	public void stop(){
		
		//1、投递一个关闭session的操作(需要等待)
		DbUpdateDefine job = DbUpdateDefine.closeSessionOper();
		// The result of the wait is ignored, so the worker is removed even if the close job has
		// not reported within the default wait of about 1950 ms.
		this.addJobNeedReturn(job);
		
		//2、等待该操作完成后移除worker
		this.isJobFinished(job);
		
		WorkerFactory.getInstance().removeAWorker(this.workerName);
		
		//3、清空所有完成标志
		this.finishedList.clear();	
	}
	
	
	/**
	 * 增加一个做数据库更新操作的工作，投递到本类的worker，屏蔽worker细节。<br/>
	 * 需要事先调用start()启动worker。
	 * @param jobDefine
	 */
	public void addJob(DbUpdateDefine jobDefine){
		
		// No notification is requested, so the outcome cannot be polled; runners only print an
		// exception on failure.
		WorkerFactory.getInstance().dispatchJobTo(new JobBean(jobDefine), this.workerName);
	}
	
	/**
	 * 与addJob不同，此方法要求完成后通知结果，可用isJobFinished等待
	 * @param jobDefine
	 */
	public void addJobNeedReturn(DbUpdateDefine jobDefine){
		// Set before dispatch so the runner sees the flag when it runs the job.
		jobDefine.setNeedTellFinished(true);
		WorkerFactory.getInstance().dispatchJobTo(new JobBean(jobDefine), this.workerName);
	}
	
	
	/**
	 * job处理完成后，工作线程会调用此方法<br/>
	 * 此方法对外开放
	 */
	public static void stTellJobFinished(int jobUuid,boolean succ){
		getInstance().tellJobFinished(jobUuid, succ);
	}
	
	/**
	 * job是否处理完成，找到完成标志后从列表中移除
	 * @param job
	 * @return boolean
	 */
	public static boolean stIsJobFinished(DbUpdateDefine job,long waitmill,int times){
		return getInstance().isJobFinished(job, waitmill, times);
	}
	
	/**
	 * job是否处理完成，进行一次查找，空耗约waitmill毫秒
	 * @param job
	 * @return boolean
	 */
	public static boolean stIsJobFinished(DbUpdateDefine job,long waitmill){
		return getInstance().isJobFinished(job, waitmill);
	}
	
	public static boolean stIsJobFinishedByTimes(DbUpdateDefine job,int times){
		return getInstance().isJobFinishedByTimes(job, times);
	}	
	
	/**
	 * job是否处理完成，默认最多进行3次查找，每次空耗650毫秒
	 * @param job
	 * @return boolean
	 */
	public static boolean stIsJobFinished(DbUpdateDefine job){
		return getInstance().isJobFinished(job);
	}
	
	/**
	 * 启动worker
	 */
	public static void stStart(){
		getInstance().start();
	}
	
	/**
	 * 关闭worker
	 */
	public static void stStop(){
		getInstance().stop();
	}
	
	public static void stAddJob(DbUpdateDefine jobDefine){
		getInstance().addJob(jobDefine);
	}
	
	public static void stAddJobNeedReturn(DbUpdateDefine jobDefine){
		getInstance().addJobNeedReturn(jobDefine);
	}
}
