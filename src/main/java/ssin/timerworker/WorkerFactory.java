/*
 * A process-wide registry that creates, looks up and stops named Workers and named WorkerGroups.
 * Single workers start as soon as they are created. Groups start their own workers and register
 * each one in the same name-to-worker map, so group workers can also be reached by name. Dispatch
 * methods look a target up by name and drop the job without notice when none is found.
 * removeAllWorkers tears down groups first, then stops whatever is left in the worker map.
 */
package ssin.timerworker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WorkerFactory
{
	private static WorkerFactory instance = null;
	
	public static WorkerFactory getInstance()
	{
		if(instance == null)
			instance = new WorkerFactory();
		return instance;
	}
	
	private WorkerFactory()
	{
		map = new HashMap<String, Worker>();
		mapGroup = new HashMap<String, WorkerGroup>();
	}
	
	private Map<String, Worker> map = null;
	private Map<String, WorkerGroup> mapGroup = null;
	
	public Worker createAWorker(String name, JobDefine job, long delay, long period, boolean isAlwaysdo)
	{
		// A null name or job, or a name already taken, yields null and starts nothing.
		if(name == null || job == null) 
			return null;
		
		if(map.containsKey(name)) 
			return null;
		
		Worker obj = new Worker(name, job, delay, period, isAlwaysdo);
		map.put(name, obj);
		obj.startWork();
			
		return obj;
	}

	public void addANewWorker(Worker aWorker)
	{
		// Registers without starting; on a duplicate name the existing worker stays and the new
		// one is ignored.
		if(map.containsKey(aWorker.getMyName()))
			return;
		map.put(aWorker.getMyName(), aWorker);
	}
	
	public Worker getAWorker(String name)
	{
		return map.get(name);
	}
	
	public void removeAWorker(String name)
	{
		Worker obj = map.get(name);
		if(obj == null) 
			return;
		obj.stopWork();
		map.remove(name);
	}
	
	public WorkerGroup getAGroup(String gName)
	{
		return mapGroup.get(gName);
	}
	
	public void removeAGroup(String gName)
	{
		WorkerGroup wg = mapGroup.get(gName);
		if(wg == null)
			return;
		// Stops the group's workers and drops them from the worker map.
		wg.clearWorkers();
		mapGroup.remove(gName);
	}
	
	public int getSize()
	{
		return map.size();
	}
	
	public void removeAllWorkers()
	{
		Set<String> keys_g = mapGroup.keySet();
		// Group teardown removes its workers from map through removeAWorker, so the later loop
		// stops only workers that belong to no group.
		for(Iterator<String> itg = keys_g.iterator(); itg.hasNext();) {
			String key = itg.next();
			WorkerGroup wg = mapGroup.get(key);
			wg.clearWorkers();
		}
		mapGroup.clear();
		
		Set<String> keys = map.keySet();
		for(Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			Worker obj = map.get(key);
			obj.stopWork();
		}
		map.clear();
	}
	
	public void dispatchJobTo(JobBean job, String workername)
	{
		Worker obj = getAWorker(workername);
		if(obj != null)
			obj.addJob(job);
	}


	public WorkerGroup createAWorkerGroup(String gName, int workercount, JobDefine job, long delay, long period)
	{
		// workercount must be at least 1; the group's workers are started inside the WorkerGroup
		// constructor.
		if(gName == null || workercount <= 0 || job == null) 
			return null;
		
		if(mapGroup.containsKey(gName)) 
			return null;
		
		WorkerGroup wg = new WorkerGroup(gName, workercount, job, delay, period);
		mapGroup.put(gName, wg);
		
		return wg;
	}

	public void dispatchJobToGroup(JobBean job, String groupname)
	{
		WorkerGroup group = getAGroup(groupname);
		if(group != null)
			group.addJob(job);
	}
	
}
