/*
 * Holds one job payload and a priority byte, and is what workers hand to a job's doJob.
 */
package ssin.timerworker;

public class JobBean
{
	public JobBean() {}
	
	public JobBean(Object job) {
		this.job = job;
	}
	
	public JobBean(int priority, Object job) {
		// The narrowing cast keeps only the low 8 bits, so 200 becomes -56.
		this.priority = (byte)priority;
		this.job = job;
	}
	
	
	private byte priority = 0;
	public byte getPriority()
	{
		return priority;
	}

	public void setPriority(byte priority)
	{
		this.priority = priority;
	}
	
	private Object job = null;

	public Object getJob()
	{
		return job;
	}

	public void setJob(Object job)
	{
		this.job = job;
	}
	
}
