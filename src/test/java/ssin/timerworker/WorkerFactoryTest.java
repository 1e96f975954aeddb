/*
 * Exercises WorkerFactory's shared singleton registry of named workers and groups. A worker is
 * created under a name, fed one job directly and one by name, and then removed. A group of three
 * workers is fed jobs to show which queue gets each one, and is then removed along with its
 * workers. Each test cleans up its names because the registry outlives the test.
 */
package ssin.timerworker;

import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** 定时工作线程与组 */
public class WorkerFactoryTest {

	@Test
	public void workerRunsQueuedJobsInOrder() throws Exception {
		final List<Object> done = new CopyOnWriteArrayList<Object>();
		Worker w = WorkerFactory.getInstance().createAWorker("testWorker", new JobDefine() {
			public void doJob(JobBean job) { if (job != null) done.add(job.getJob()); }
		}, 10, 10, false);
		// A second create under a name already taken gives null, and the first worker stays
		// registered.
		assertNull(WorkerFactory.getInstance().createAWorker("testWorker", new Job1(), 10, 10, false));
		w.addJob(new JobBean("a"));
		WorkerFactory.getInstance().dispatchJobTo(new JobBean("b"), "testWorker");
		// Polls up to 100 times at 20 ms, about two seconds, because the worker runs jobs on its
		// own thread.
		for (int i = 0; i < 100 && done.size() < 2; i++) Thread.sleep(20);
		assertEquals("[a, b]", done.toString());
		WorkerFactory.getInstance().removeAWorker("testWorker");
		assertNull(WorkerFactory.getInstance().getAWorker("testWorker"));
	}

	@Test
	public void groupDispatchesToShortestQueueAndRemoveStopsWorkers() throws Exception {
		final List<String> done = new CopyOnWriteArrayList<String>();
		// 首次执行在一小时后：队列只进不出，可以看出分派
		WorkerGroup g = WorkerFactory.getInstance().createAWorkerGroup("testGroup", 3, new JobDefine() {
			public void doJob(JobBean job) { if (job != null) done.add(Thread.currentThread().getName()); }
		}, 3600000, 10);
		Worker w0 = WorkerFactory.getInstance().getAWorker("testGroup_Worker_0");
		Worker w1 = WorkerFactory.getInstance().getAWorker("testGroup_Worker_1");
		w0.addJob(new JobBean("x"));
		w0.addJob(new JobBean("x"));
		w1.addJob(new JobBean("x"));
		WorkerFactory.getInstance().dispatchJobToGroup(new JobBean("y"), "testGroup");
		// Worker 0 holds two jobs, worker 1 holds one and worker 2 holds none, so y lands on
		// worker 2.
		assertEquals(1, WorkerFactory.getInstance().getAWorker("testGroup_Worker_2").getNowJobCount());
		g.addJob(new JobBean("z"));
		// Workers 1 and 2 now hold one job each, and the test expects z on worker 1.
		assertEquals(2, w1.getNowJobCount());

		WorkerFactory.getInstance().removeAGroup("testGroup");
		assertNull(WorkerFactory.getInstance().getAGroup("testGroup"));
		// 组的工作线程已停下并移出
		assertNull(WorkerFactory.getInstance().getAWorker("testGroup_Worker_0"));
		// Removing the group also emptied the queue of the worker still referenced by w0.
		assertEquals(0, w0.getNowJobCount());
	}
}
