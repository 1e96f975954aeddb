/*
 * Tracks JDBC connections and closes those held past their timeout, using one always-do worker
 * from WorkerFactory as a periodic sweeper. beManaged records a connection with its registration
 * time and starts the sweeper on first use. Each sweep drops entries whose connection is already
 * closed, closes and drops expired ones, and drops any whose check throws. removeManaged stops
 * tracking without closing, while unInit stops the sweeper and closes everything still tracked.
 * The list is shared between caller threads and the timer thread and is guarded by its own
 * monitor.
 */
package ssin.timerworker.autodisconn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ssin.timerworker.JobBean;
import ssin.timerworker.JobDefine;
import ssin.timerworker.WorkerFactory;

/**
 * Auto-checker & close java.sql Connection module.
 */
public class AutoDisConnection
{
	/**
	 * Read only when init creates the sweeper, so later changes take effect after an unInit and a
	 * new init.
	 */
	public static long WORKER_REGULAR_MILL = 1000 * 35; // 35 seconds
	/**
	 * Default timeout used by the one-argument stBeManaged.
	 */
	public static int CONN_TIMEOUT_SECS = 30; // 30 seconds
	public static boolean SAY_OUTPUT = false;
	
	private static AutoDisConnection instance = null;
	private boolean inited;
	
	public static synchronized AutoDisConnection getInstance()
	{
		if(instance == null)
			instance = new AutoDisConnection();
		return instance;
	}
		
	private AutoDisConnection() { 
		inited = false;
		mngList = new ArrayList<ManagedConnection>();
	}
	
	private final String workerName = "AutoDisConnectionInstance";
	public static void say(String message)
	{
		if(!SAY_OUTPUT)
			return;
		System.out.println("AutoDisConnection->" + message);
	}

	private List<ManagedConnection> mngList = null;
	
	public synchronized void init()
	{
		if(inited) 
			return;
		
		// First sweep after 1000 ms; the true flag makes the worker call doJob with null on each
		// tick instead of waiting for queued jobs.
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
					ManagedConnection cur = null;
					// run check
					for(int index = 0; index < mngList.size(); )
					{
						cur = mngList.get(index);
						try
						{
							if(cur.getConnection().isClosed())
							{
								mngList.remove(index);
								say("removed 1 already closed connection");
								continue; // not ++
							}
							
							// Expiry counts from registration time, not from last use.
							if(cur.isOutoftime())
							{
								cur.getConnection().close();
								mngList.remove(index);
								say("removed 1 out-of-time connection");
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
		
		// The sweeper stops first, and the list lock keeps a tick already in progress from
		// overlapping the close pass.
		WorkerFactory.getInstance().removeAWorker(workerName);
		
		synchronized(mngList)
		{
			int size = mngList.size();
			if(size > 0)
			{
				ManagedConnection cur = null;
				for(int i = 0; i < size; i++)
				{
					cur = mngList.get(i);
					try
					{
						if(!(cur.getConnection().isClosed()))
							cur.getConnection().close();
					}
					catch(SQLException e)
					{
						say("unInit closed by error : " + e.getMessage());
					}
				}
				mngList.clear();
			}
		}
		
		inited = false;
	}
	
	public void beManaged(Connection conn, int timeoutsecs)
	{
		try
		{
			// Null or already closed connections are not tracked; if isClosed itself fails, the
			// trace is printed and the connection is skipped.
			if(conn == null || conn.isClosed())
				return;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return;
		}
		
		// The sweeper starts lazily, on the first connection tracked.
		if(!inited)
			init();
		
		ManagedConnection managed = new ManagedConnection(conn, timeoutsecs);
		synchronized(mngList)
		{
			mngList.add(managed);
		}
	}
	
	public void removeManaged(Connection conn)
	{
		if(!inited)
			return;
		synchronized(mngList)
		{
			int size = mngList.size();
			if(size == 0)
				return;
			ManagedConnection cur = null;
			for(int i = 0; i < size; i++)
			{
				cur = mngList.get(i);
				// Matches by Connection.equals, removes only the first match and leaves the
				// connection open.
				if(cur.getConnection().equals(conn))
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
	
	public static void stBeManaged(Connection conn)
	{ getInstance().beManaged(conn, CONN_TIMEOUT_SECS); }
	
	public static void stBeManaged(Connection conn, int timeoutsecs)
	{ getInstance().beManaged(conn, timeoutsecs); }
	
	public static void stRemoveManaged(Connection conn)
	{ getInstance().removeManaged(conn); }
	
	
	private class ManagedConnection
	{
		private Connection connection;
		private long firstTime;
		private int timeoutsecs;
		
		public ManagedConnection(Connection conn, int timeoutsecs)
		{
			this.connection = conn;
			this.timeoutsecs = timeoutsecs;
			firstTime = System.currentTimeMillis();
		}
		
		public Connection getConnection()
		{
			return connection;
		}
		public void setConnection(Connection connection)
		{
			this.connection = connection;
		}
		public long getFirstTime()
		{
			return firstTime;
		}
		public void setFirstTime(long firstTime)
		{
			this.firstTime = firstTime;
		}
		public int getTimeoutsecs()
		{
			return timeoutsecs;
		}

		public void setTimeoutsecs(int timeoutsecs)
		{
			this.timeoutsecs = timeoutsecs;
		}

		public boolean isOutoftime()
		{
			long sub = System.currentTimeMillis() - firstTime;
			// The timeout is converted to milliseconds; with 30 the entry expires once more than
			// 30000 ms have passed since registration.
			if(sub > (timeoutsecs * 1000))
				return true;
			return false;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			// Two entries are equal when they wrap equal connections.
			if(obj instanceof ManagedConnection)
			{
				ManagedConnection other = (ManagedConnection)obj;
				if(getConnection().equals(other.getConnection()))
					return true;
			}
			return false;
		}
		
	}
	
	
}
