/*
 * A timer task that, on every run, calls each registered listener in the order it was added, on
 * the Timer's thread. SsinRegularTimer schedules it, and after cancelling it uses copy to get a
 * fresh task with the same listeners.
 */
package ssin.swing.timer;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SsinRugularTimeTask extends TimerTask {

	// 定时器线程遍历时别的线程也可增删监听器
	private List<SsinRegularTimerListner> list = new CopyOnWriteArrayList<SsinRegularTimerListner>();

	public void run() {
		fireRegularSsinTimerProcess1();
	}

	private void fireRegularSsinTimerProcess1() {
		for (SsinRegularTimerListner listner : list) {
			listner.regularSsinTimerProcess1();
		}
	}

	public void addSsinRegularTimerListner(SsinRegularTimerListner listner) {
		// A listener already present by equals is skipped, so each one runs once per tick.
		if (!list.contains(listner)) {
			list.add(listner);
		}
	}

	/**
	 * 带着同样监听器的新任务（已取消的 TimerTask 不能再排）
	 */
	public SsinRugularTimeTask copy() {
		SsinRugularTimeTask task = new SsinRugularTimeTask();
		task.list.addAll(list);
		return task;
	}

	public void clearListner() {
		list.clear();
	}
}
