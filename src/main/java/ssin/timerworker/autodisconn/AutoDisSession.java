/*
 * Tracks Hibernate Sessions and closes any still open past their timeout, with a named always-do
 * worker from WorkerFactory sweeping the tracked list every WORKER_REGULAR_MILL ms. A session
 * counts as finished once isConnected returns false; such entries are dropped without a close
 * call. Expired sessions are closed and dropped, and entries whose check throws are dropped. The
 * first beManaged call starts the sweeper; unInit stops it and then closes every tracked session
 * that is still connected. Caller threads and the timer thread share the list under its own
 * monitor.
 */
package ssin.timerworker.autodisconn;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.WorkerFactory;

/**
 * Auto-checker & close hibernate Session module.
 */
public class AutoDisSession
{
	/**
	 * Read only when init creates the sweeper, so changing it later has no effect until unInit and
	 * init run again.
	 */
	public static long WORKER_REGULAR_MILL = 1000 * 35; // 35 seconds
	public static int CONN_TIMEOUT_SECS = 30; // 30 seconds
	public static boolean SAY_OUTPUT = false;
	
	private static AutoDisSession instance = null;
	private boolean inited;
	
	public static synchronized AutoDisSession getInstance()
	{
		if(instance == null)
			instance = new AutoDisSession();
		return instance;
	}
		
	private AutoDisSession() { 
		inited = false;
		mngList = new ArrayList<ManagedSession>();
	}
	
	private final String workerName = "AutoDisSessionInstance";
	public static void say(String message)
	{
		if(!SAY_OUTPUT)
			return;
		System.out.println("AutoDisSession->" + message);
	}

	private List<ManagedSession> mngList = null;
	
	public synchronized void init()
	{
		if(inited) 
			return;
		
		// The sweeper's first tick comes 1000 ms after creation, and each tick passes null because
		// the worker does not use a queue.
		WorkerFactory.getInstance().createAWorker(workerName, new JobDefine()
		{
			@Override
			public void doJob(JobBean job)
			{
				synchronized(mngList)
				{
					int size = mngList.size();
					say("Total size : " + size);
					
					if(size == 0)
						return;
					ManagedSession cur = null;
					// run check
					for(int index = 0; index < mngList.size(); )
					{
						cur = mngList.get(index);
						try
						{
							// A disconnected session is only untracked here, not closed.
							if(!(cur.getSession().isConnected()))
							{
								mngList.remove(index);
								say("removed 1 already closed Session");
								continue; // not ++
							}
							
							if(cur.isOutoftime())
							{
								cur.getSession().close();
								mngList.remove(index);
								say("removed 1 out-of-time Session");
								continue;
							}
						}
						catch(Exception e)
						{
							say("removed 1 by error : " + e.getMessage());
							mngList.remove(index);
							continue;
						}
						index++;
					}
					
				}// end sync
			}
		}, 1000, WORKER_REGULAR_MILL, true);
		
		inited = true;
	}
	
	public void unInit()
	{
		if(!inited)
			return;
		
		// Removing the worker cancels its timer before the close pass; a tick still running is
		// held off by the list lock.
		WorkerFactory.getInstance().removeAWorker(workerName);
		
		synchronized(mngList)
		{
			int size = mngList.size();
			if(size > 0)
			{
				ManagedSession cur = null;
				for(int i = 0; i < size; i++)
				{
					cur = mngList.get(i);
					try
					{
						// Only connected sessions are closed, and a failure on one is reported
						// through say without stopping the loop.
						if(cur.getSession().isConnected())
							cur.getSession().close();
					}
					catch(Exception e)
					{
						say("unInit closed by error : " + e.getMessage());
					}
				}
				mngList.clear();
			}
		}
		
		inited = false;
	}
	
	public void beManaged(Session session, int timeoutsecs)
	{
		try
		{
			// Null or disconnected sessions are ignored, and an exception from isConnected is
			// printed and the session skipped.
			if(session == null || !(session.isConnected()))
				return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		if(!inited) init();
		
		ManagedSession managed = new ManagedSession(session, timeoutsecs);
		synchronized(mngList)
		{
			mngList.add(managed);
		}
	}
	
	public void removeManaged(Session session)
	{
		if(!inited)
			return;
		synchronized(mngList)
		{
			int size = mngList.size();
			if(size == 0)
				return;
			ManagedSession cur = null;
			for(int i = 0; i < size; i++)
			{
				cur = mngList.get(i);
				// Matches by Session.equals and untracks only the first match, leaving the session
				// open.
				if(cur.getSession().equals(session))
				{
					mngList.remove(i);
					break;
				}
			}
		}
	}
	
	
	// static functions
	public static void stInit()
	{ getInstance().init(); }
	
	public static void stUnInit()
	{ getInstance().unInit(); }
	
	public static void stBeManaged(Session session)
	{ getInstance().beManaged(session, CONN_TIMEOUT_SECS); }
	
	public static void stBeManaged(Session session, int timeoutsecs)
	{ getInstance().beManaged(session, timeoutsecs); }
	
	public static void stRemoveManaged(Session session)
	{ getInstance().removeManaged(session); }
	
	
	private class ManagedSession
	{
		private Session session;
		private long firstTime;
		private int timeoutsecs;
		
		public ManagedSession(Session session, int timeoutsecs)
		{
			this.session = session;
			this.timeoutsecs = timeoutsecs;
			firstTime = System.currentTimeMillis();
		}

		public int getTimeoutsecs()
		{
			return timeoutsecs;
		}

		public void setTimeoutsecs(int timeoutsecs)
		{
			this.timeoutsecs = timeoutsecs;
		}

		public Session getSession()
		{
			return session;
		}

		public void setSession(Session session)
		{
			this.session = session;
		}

		public long getFirstTime()
		{
			return firstTime;
		}

		public void setFirstTime(long firstTime)
		{
			this.firstTime = firstTime;
		}

		public boolean isOutoftime()
		{
			long sub = System.currentTimeMillis() - firstTime;
			// E.g. with timeoutsecs 30 the entry expires once more than 30000 ms have passed since
			// registration.
			if(sub > (timeoutsecs * 1000))
				return true;
			return false;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			// Entries compare equal when their sessions are equal.
			if(obj instanceof ManagedSession)
			{
				ManagedSession other = (ManagedSession)obj;
				if(getSession().equals(other.getSession()))
					return true;
			}
			return false;
		}
		
	}
}
