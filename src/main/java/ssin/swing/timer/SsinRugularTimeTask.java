package ssin.swing.timer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class SsinRugularTimeTask extends TimerTask {

	private List<SsinRegularTimerListner> list = new ArrayList<SsinRegularTimerListner>();

	public void run() {
		fireRegularSsinTimerProcess1();
	}

	/**
	 * Listeners run in the order they were added. An exception thrown here ends the Timer's
	 * thread.
	 */
	private void fireRegularSsinTimerProcess1() {
		int size = list.size();
		if (size == 0)
			return;
		for (int i = 0; i < size; i++) {
			list.get(i).regularSsinTimerProcess1();
		}
	}

	/**
	 * A listener equal to one already added is ignored.
	 */
	public void addSsinRegularTimerListner(SsinRegularTimerListner listner) {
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
