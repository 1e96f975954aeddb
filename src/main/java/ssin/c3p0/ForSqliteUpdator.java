package ssin.c3p0;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.WorkerFactory;

/**
 * 使用 timerworker 来执行 sqlite 的更新任务
 */
public class ForSqliteUpdator {
	/**
	 * Shared counter for job ids, starting from 0 so the first id is 1.
	 */
	private static int _uuid = 0;
	
	/**
	 * Ids run 1 to 199999: after 199999 the counter hits 200000 and resets to 1, so ids repeat.
	 */
	private static int gnrUuid(){
		_uuid++;
		if(_uuid >= 200000) _uuid = 1;
		return _uuid;
	}
	
	private static ForSqliteUpdator instance = null;
	/**
	 * Lazily created single instance; the static st* methods all delegate to it.
	 */
	public  static ForSqliteUpdator getInstance(){
		if(instance == null) instance = new ForSqliteUpdator();
		return instance;
	}
	
	private ConnPool pool;

	public ConnPool getPool() {
		return pool;
	}

	private ForSqliteUpdator(){
		
	}
	
	private final String workerName     = "ForSqliteUpdatorInstance";	
	
	/**
	 * Results of finished jobs that asked to be told, waiting to be claimed by isJobFinished.
	 */
	private List<FinishedVo> finishedList = Collections.synchronizedList(new ArrayList<FinishedVo>());
	
	//通知job已经完成
	public void tellJobFinished(int jobUuid, boolean succ){
		finishedList.add(new FinishedVo(jobUuid, succ));
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @param waitmill  比较间隔的 毫秒数
	 * @param times     总共比较的次数
	 * @return 判断 job 是否完成
	 */
	public boolean isJobFinished(JobVo job, long waitmill, int times){
		// Sleeps before each check, so even a finished job costs at least waitmill milliseconds.
		boolean flag = false;
		// Lookup key: equality is by job uuid only, the success flag is ignored.
		FinishedVo inte = new FinishedVo(job.getUuid());
		int index;
		for(int i=0 ; i<times ; i++){
			try {
				Thread.sleep(waitmill); 					//延时
			} catch (InterruptedException e) {	}
			synchronized(finishedList){		//查找和移除之间列表不能被工作线程改动
			index = finishedList.indexOf(inte);
			if(index >= 0){
				// The entry is removed when found, so a second check for the same job returns
				// false.
				inte = finishedList.remove(index); 		//从队列中获取已经执行完的job,如果有的话
				flag = inte.isSucc();
				break;
			}
			}
		}
		// False means either not finished within times checks or finished with a failed update.
		return flag;
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @param waitmill  比较间隔的 毫秒数
	 * @return 判断 job 是否完成
	 */
	public boolean isJobFinished(JobVo job, long waitmill){
		return isJobFinished(job, waitmill, 1);
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @param times     总共比较的次数
	 * @return 判断 job 是否完成
	 */
	public boolean isJobFinishedByTimes(JobVo job, int times){
		return isJobFinished(job, 650, times);
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @return 判断 job 是否完成
	 */
	public boolean isJobFinished(JobVo job){
		// Default 650 ms times 3 checks waits up to about 1950 ms.
		return isJobFinished(job, 650, 3);
	}
	
	/**
	 * 启动 ForSqliteUpdator
	 * @param pool : 传入一个已经定义好 url,用户帐号 ,密码 的 ConnPool
	 */
	public void start(ConnPool pool){
		this.pool = pool;
		// The worker runs each SQL job in turn, taking and closing its own connection per job.
		WorkerFactory.getInstance().createAWorker(workerName, new JobDefine(){
			@Override
			public void doJob(JobBean job) {
				if(job == null) return;
				// Jobs that are not JobVo, or arrive before a pool is set, are skipped without any
				// finish record.
				if(!(job.getJob() instanceof JobVo)) return;
				if(getPool() == null) return;
				JobVo vo = (JobVo)job.getJob();
				Connection connection = getPool().getConnection();
				boolean succ = getPool().update(connection, vo.getSql());
				getPool().attemptClose(connection);
				// Recorded only after the connection is released, and only for jobs that asked to
				// be told.
				if(vo.isNeedTellFinished()) tellJobFinished(vo.getUuid(), succ);
			}
		}, 1L, 1L, false);
	}
	
	
	/**
	 * 停止 ForSqliteUpdator
	 */
	public void stop(){
		WorkerFactory.getInstance().removeAWorker(workerName);
		// Unclaimed results are discarded, so later isJobFinished calls for them return false.
		finishedList.clear();
	}
	
	/**
	 * 添加新的任务
	 * @param job
	 */
	public void addJob(JobVo job){
		// No finish record is made unless the job itself was built with needTellFinished set.
		WorkerFactory.getInstance().dispatchJobTo(new JobBean(job), workerName);
	}
	
	/**
	 * 添加新的任务
	 * 传入的 job 可以在以后通过 isJobFinished 系列方法判断是否已经完成
	 * @param job
	 */
	public void addJobNeedReturn(JobVo job){
		// Must be set before dispatch, because the worker reads the flag when it runs the job.
		job.setNeedTellFinished(true);
		WorkerFactory.getInstance().dispatchJobTo(new JobBean(job), workerName);
	}
	
	
	
	/**
	 * 通知job已经完成
	 */
	public static void stTellJobFinished(int jobUuid, boolean succ){
		getInstance().tellJobFinished(jobUuid, succ);
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @param waitmill  比较间隔的 毫秒数
	 * @param times     总共比较的次数
	 * @return 判断 job 是否完成
	 */
	public static boolean stIsJobFinished(JobVo job, long waitmill, int times){
		return getInstance().isJobFinished(job, waitmill, times);
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @param waitmill  比较间隔的 毫秒数
	 * @return 判断 job 是否完成
	 */
	public static boolean stIsJobFinished(JobVo job, long waitmill){
		return getInstance().isJobFinished(job, waitmill);
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @param times     总共比较的次数
	 * @return 判断 job 是否完成
	 */
	public static boolean stIsJobFinishedByTimes(JobVo job, int times){
		return getInstance().isJobFinishedByTimes(job, times);
	}
	
	/**
	 * 判断 job 是否完成
	 * @param job       调用 gnr 方法所产生的 所需要的 job
	 * @return 判断 job 是否完成
	 */
	public static boolean stIsJobFinished(JobVo job){
		return getInstance().isJobFinished(job);
	}
	
	/**
	 * 启动 ForSqliteUpdator
	 * @param pool : 传入一个已经定义好 url,用户帐号 ,密码 的 ConnPool
	 */
	public static void stStart(ConnPool pool){
		getInstance().start(pool);
	}
	
	
	/**
	 * 停止 ForSqliteUpdator
	 */
	public static void stStop(){
		getInstance().stop();
	}
	
	/**
	 * 添加新的任务
	 * @param job
	 */
	public static void stAddJob(JobVo job){
		getInstance().addJob(job);
	}
	
	/**
	 * 添加新的任务
	 * 传入的 job 可以在以后通过 isJobFinished 系列方法判断是否已经完成
	 * @param job
	 */
	public static void stAddJobNeedReturn(JobVo job){
		getInstance().addJobNeedReturn(job);
	}
	
	private class FinishedVo{
		private int  jobUuid;
		private boolean succ;
		

		public FinishedVo(int jobuuid){
			this.jobUuid = jobuuid;
			this.succ    = false;
		}

		public FinishedVo(int jobuuid, boolean succ){
			this.jobUuid = jobuuid;
			this.succ    = succ;
		}
		
		public int getJobUuid() {
			return jobUuid;
		}

		public void setJobUuid(int jobUuid) {
			this.jobUuid = jobUuid;
		}

		public boolean isSucc() {
			return succ;
		}

		public void setSucc(boolean succ) {
			this.succ = succ;
		}

		public boolean equals(Object obj){
			if(obj instanceof FinishedVo){
				FinishedVo other = (FinishedVo)obj;
				if(other.getJobUuid() == this.getJobUuid()){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
	
	
	/**
	 * 用于传送给 timerworker 作为job的规范
	 */
	public class JobVo{
		private int uuid;
		private boolean needTellFinished;
		private String  sql = null;
		
		public JobVo(String sql){
			// Each new job takes the next id from the shared counter.
			this.uuid              = gnrUuid();
			this.needTellFinished  = false;
			this.sql               = sql;
		}
		
		public JobVo(String sql ,boolean needTellFinished){
			this.uuid              = gnrUuid();
			this.needTellFinished  = needTellFinished;
			this.sql               = sql;
		}

		public boolean isNeedTellFinished() {
			return needTellFinished;
		}

		public void setNeedTellFinished(boolean needTellFinished) {
			this.needTellFinished = needTellFinished;
		}

		public int getUuid() {
			return uuid;
		}

		public void setUuid(int uuid) {
			this.uuid = uuid;
		}

		public String getSql() {
			return sql;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}

		/**
		 * Two jobs are equal when their uuids match, whatever their SQL.
		 */
		public boolean equals(Object obj){
			if(obj instanceof JobVo){
				JobVo other = (JobVo)obj;
				if(other.getUuid() == this.getUuid()){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
	}
	
	
	/**
	 * 生成一个 JobVo
	 * @param sql
	 * @return
	 */
	public JobVo gnrJob(String sql){
		JobVo job = new JobVo(sql);
		return job;
	}
	
	/**
	 * 生成一个 JobVo
	 * @param sql
	 * @return
	 */
	public static JobVo stGnrJob(String sql){
		return getInstance().gnrJob(sql);
	}
}
