/*
 * Callback that the timer task runs on each tick.
 */
package ssin.swing.timer;

public interface SsinRegularTimerListner {
	/**
	 * 实现这个接口来具体定义定时器的执行代码
	 */
	public void regularSsinTimerProcess1();
}
