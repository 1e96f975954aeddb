/*
 * Runs one job callback on its own java.util.Timer thread, either on every tick or only when a
 * queued JobBean is waiting. Callers add jobs to a list guarded by the list's own monitor, and
 * each tick takes the oldest job and hands it to the callback outside that lock. A tick that finds
 * the queue empty for over five minutes pauses the worker by cancelling its task. The next addJob
 * or addJobs resumes it by scheduling a fresh task on the same timer. startWork must run before
 * jobs flow, and stopWork cancels the timer, which then accepts no new tasks.
 */
package ssin.timerworker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ssin.util.Log;

public class Worker
{
	private String myName = null;
	private JobDefine myjob = null;
	private List<JobBean> jobList = null;
	
	public Worker(String name, JobDefine job, long delay, long period, boolean isAlwaysdo) 
	{
		myName = name;
		myjob = job;
		timer = new Timer();
		jobList = new ArrayList<JobBean>();
		
		delaytime = delay;
		periodtime = period;
		alwaysdo = isAlwaysdo;
		
		// The idle clock starts at construction, so a worker that never gets a job pauses about
		// five minutes after it starts ticking.
		lastGetJobTime = System.currentTimeMillis();
	}
	
	private long delaytime = 1000;
	private long periodtime = 1000;
	private boolean alwaysdo = false;
	private boolean isStarted = false;
	private boolean isPaused = false;
	
	public long getDelaytime()
	{
		return delaytime;
	}

	public void setDelaytime(long delaytime)
	{
		this.delaytime = delaytime;
	}

	public long getPeriodtime()
	{
		return periodtime;
	}

	public void setPeriodtime(long periodtime)
	{
		this.periodtime = periodtime;
	}

	public boolean isAlwaysdo()
	{
		return alwaysdo;
	}

	public void setAlwaysdo(boolean alwaysdo)
	{
		this.alwaysdo = alwaysdo;
	}
	
	
	private Timer timer = null;
	private WorkTask curTask = null;
	
	public String getMyName()
	{
		return myName;
	}
	
	private void say(String message)
	{
		Log.debug(message, this.getClass());
	}
	
	private class WorkTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Always-do workers ignore the queue and call the job with null on every tick.
			if(alwaysdo) {
				myjob.doJob(null);
			}
			else {
				JobBean tmpjob = null;
				// The size check and the removal share one lock, so an add cannot slip in between
				// them; doJob runs after the lock is released, so adders are not blocked while a
				// job runs.
				synchronized(jobList) {
					if(jobList.size() == 0) {
						// pause after five minutes without any job
						long sub = System.currentTimeMillis() - lastGetJobTime;
						if(sub > (1000 * 60 * 5)) {
							// pause cancels this running task, so no further ticks come until a
							// new job resumes the worker.
							pause();
						}
						return;
					}
					
					// Only ticks that find a job reset the idle clock.
					lastGetJobTime = System.currentTimeMillis();
					tmpjob = getHighPriorityJob();
				}
				myjob.doJob(tmpjob);
			}
		}
	}
	
	private int noJobTimes = 0;
	public void addJob(JobBean job)
	{
		synchronized(jobList) {
			jobList.add(job);
		}
		// Called after the list lock is released; it does nothing unless a tick has paused the
		// worker.
		resume();
	}
	
	public void addJobs(JobBean[] jobs)
	{
		synchronized(jobList) {
			for(JobBean job:jobs) {
				jobList.add(job);
			}
		}
		resume();
	}
	
	public int getNowJobCount() {
		int ret = 0;
		synchronized(jobList) {
			ret = jobList.size();
		}
		
		return ret;
	}
	
	/**
	 * Removes and returns the oldest queued job (index 0) without looking at the bean's priority,
	 * or null when empty. The lock is reentrant, so the tick can call this while already holding
	 * it.
	 */
	public JobBean getHighPriorityJob()
	{
		synchronized (jobList)
		{
			int size = jobList.size();
			if (size == 0)
				return null;

			return jobList.remove(0);
		}
	}
	
	private long lastGetJobTime = 0;
	
	public void startWork()
	{
		if(isStarted) 
			return;
		
		say(myName + " start to work : job->" + myjob.getClass().getName() + ", delay->" + delaytime + ", period->" + periodtime);
		curTask = new WorkTask();
		// Timer rejects a period of zero or less, so such workers run the task only once, after
		// the delay.
		if(periodtime > 0) {
			timer.schedule(curTask, delaytime, periodtime);
		}
		else 
			timer.schedule(curTask, delaytime);
		
		isStarted = true;
	}
	
	public void stopWork()
	{
		if(!isStarted)
			return;
		
		say(myName + " stop work.");
		if(curTask != null) curTask.cancel();
		timer.cancel();
		// Jobs still queued are dropped without being run.
		jobList.clear();
			
		isStarted = false;
	}
	
	/**
	 * pause runs on the timer thread and resume on adder threads; locking on the worker keeps
	 * isPaused and curTask consistent between them.
	 */
	public synchronized void pause()
	{
		if(isPaused)
			return;
		say(myName + " pause...");
		if(periodtime > 0 && curTask != null) {
			curTask.cancel();
		}
		isPaused = true;
	}
	
	public synchronized void resume()
	{
		if(!isPaused)
			return;
		
		say(myName + " resume...");
		// A cancelled TimerTask cannot be scheduled again, so each resume makes a new one.
		curTask = new WorkTask();
		if(periodtime > 0)
			timer.schedule(curTask, delaytime, periodtime);
		else 
			timer.schedule(curTask, delaytime);
		
		isPaused = false;
	}
	
}
