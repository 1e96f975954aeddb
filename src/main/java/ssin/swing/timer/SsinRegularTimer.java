package ssin.swing.timer;

import java.util.Timer;

import ssin.util.Log;

/**
 * Listeners run on java.util.Timer's background thread, not the Swing event thread. The defaults
 * are a 100 ms delay and a 1000 ms period.
 */
public class SsinRegularTimer {
	private Timer timer;
	private SsinRugularTimeTask task;
	private long delay = 100;
	private long period = 1000;
	private boolean isRun = false;

	public SsinRegularTimer() {
		this.timer = new Timer();
		this.task = new SsinRugularTimeTask();
	}

	/**
	 * @param period
	 *            定时器间隔的毫秒数
	 */
	public SsinRegularTimer(long period) {
		this.timer = new Timer();
		this.period = period;
		this.task = new SsinRugularTimeTask();
	}

	/**
	 * @param delay
	 *            定时器延迟启动的时间
	 * @param period
	 *            定时器间隔的毫秒数
	 */
	public SsinRegularTimer(long delay, long period) {
		this.timer = new Timer();
		this.delay = delay;
		this.period = period;
		this.task = new SsinRugularTimeTask();
	}

	public void addSsinRegularTimerListner(SsinRegularTimerListner listner) {
		this.task.addSsinRegularTimerListner(listner);
	}

	public void clearListner() {
		this.task.clearListner();
	}

	/**
	 * Scheduling the same TimerTask twice throws IllegalStateException, so a repeated start must
	 * return early.
	 */
	public void startIt() {
		if(this.isRun){
			return;
		}
		if(this.timer==null){
			this.timer = new Timer();
		}
		timer.schedule(task, delay, period);
		this.isRun=true;
	}

	/**
	 * Both the task and the Timer are cancelled; a new task with the same listeners waits for the
	 * next startIt, which makes a new Timer.
	 */
	public void stopIt() {
		if(!this.isRun){
			// 没启动过也取消 Timer：它的线程不是守护线程，会让 JVM 不能退出
			if(this.timer!=null){
				this.timer.cancel();
				this.timer = null;
			}
			return;
		}
		this.task.cancel();
		this.timer.cancel();
		this.timer = null;
		this.task = this.task.copy();
		isRun=false;
	}

	/**
	 * With a 1000 ms period, about ten lines print in 10 s.
	 */
	public static void main(String[] args) {
		SsinRegularTimer ssintimer = new SsinRegularTimer(1000);
		ssintimer.addSsinRegularTimerListner(new SsinRegularTimerListner() {
			public void regularSsinTimerProcess1() {
				System.out.println("aaaa");
			}
		});
		ssintimer.startIt();
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			Log.error(e, SsinRegularTimer.class);
		}
		ssintimer.stopIt();
	}

}
