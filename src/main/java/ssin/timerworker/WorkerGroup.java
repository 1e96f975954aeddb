/*
 * A fixed set of identically configured queue-driven workers that share one job callback and split
 * incoming jobs between them. The constructor names, registers and starts each worker. addJob
 * sends each job to whichever worker has the shortest queue at that moment.
 */
package ssin.timerworker;

import ssin.util.Log;

public class WorkerGroup
{
	private String groupName;
	private Worker[] group;
	
	public WorkerGroup(String gName, int workercount, JobDefine job, long delay, long period)
	{
		groupName = gName;
		group = new Worker[workercount];
		for(int i = 0; i < group.length; i++) {
			// Names follow gName_Worker_i, e.g. group1_Worker_0; the false flag makes each worker
			// wait for queued jobs.
			group[i] = new Worker(groupName + "_Worker_" + i, job, delay, period, false);
			WorkerFactory.getInstance().addANewWorker(group[i]);
			group[i].startWork();
		}
	}
	
	public void addJob(JobBean job)
	{
		// Starts above any likely queue length, and the strict less-than keeps the lowest index on
		// ties, so with counts 2, 0, 0 the job goes to worker 1.
		int fewestCount = 999999;
		int fewestIndex = 0;
		int nowJobCount;
		for(int i = 0; i < group.length; i++) {
			nowJobCount = group[i].getNowJobCount();
			if(nowJobCount < fewestCount) {
				fewestCount = nowJobCount;
				fewestIndex = i;
			}
		}
		group[fewestIndex].addJob(job);
	}
	
	public void addJobs(JobBean[] jobs)
	{
		for(JobBean job : jobs) {
			addJob(job);
		}
	}
	
	public void clearWorkers()
	{
		// Each worker is stopped and taken out of the factory's worker map.
		for(int i = 0; i < group.length; i++) {
			WorkerFactory.getInstance().removeAWorker(group[i].getMyName());
			group[i] = null;
		}
		// The group cannot be used after this.
		group = null;
	}
	
	public void showWorkersJobCount()
	{
		for(int i = 0; i < group.length; i++) {
			Log.info(group[i].getMyName() + " 's job count -> " + group[i].getNowJobCount(), this.getClass());
		}
	}
}
