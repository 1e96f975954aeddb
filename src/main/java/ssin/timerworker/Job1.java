/*
 * A demo job that logs String payloads, plus a main that runs a one-worker group: it starts the
 * group, prints its queue size, queues 64 String jobs, prints the queue again, then stops every
 * worker after a pause.
 */
package ssin.timerworker;

import ssin.util.Log;

public class Job1 implements JobDefine
{

	@Override
	public void doJob(JobBean job)
	{
		if(job == null)
			return;
		
		if(job.getJob() instanceof String) {
			Log.debug(job.getJob().toString() + "->" + job.getJob().getClass().getName(), this.getClass());
		}
	}
	
	
	public static void main(String[] args)
	{
		// Delay 1000 ms and period 1 ms, so the single worker polls its queue about once a
		// millisecond.
		WorkerFactory.getInstance().createAWorkerGroup("group1", 1, new Job1(), 1000, 1);
		WorkerFactory.getInstance().getAGroup("group1").showWorkersJobCount();
		
		try {Thread.sleep(6000);}catch(InterruptedException e) {}

		for(int i = 0; i < 64; i++) {
			// Each job goes to the least loaded worker, so here all 64 queue on the only one.
			WorkerFactory.getInstance().dispatchJobToGroup(new JobBean("testJobForGroup_" + i), "group1");
		}	
		WorkerFactory.getInstance().getAGroup("group1").showWorkersJobCount();	
		try {Thread.sleep(6000);}catch(InterruptedException e) {}
		WorkerFactory.getInstance().removeAllWorkers();
	}
}
