/*
 * The callback a worker's timer runs on a tick, given the next queued job or null.
 */
package ssin.timerworker;

public interface JobDefine
{
	public void doJob(JobBean job);
}
