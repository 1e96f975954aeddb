/*
 * Runs a listener's process() repeatedly with a pause between rounds. The pause is cut into
 * MIN_INTERVAL slices, and isStop() is checked before each slice, so a stop request ends a pause
 * within about one slice. The loop stops once isStop() is true after a round.
 */
package ssin.util;

public class MyRecursion {

	public static long MIN_INTERVAL = 100L;

	private static void fnSleepIt(long sleepTimes) {
		try {
			Thread.sleep(sleepTimes);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Repeats process() in a loop until isStop() is true and returns the last result.
	 */
	public static Object action(MyRecursionListener listener, long sleepTimes) {

		while (true) {
			Object obj = listener.process();

			if (sleepTimes > 0) {
				// For example, 500 ms gives 5 slices of 100 ms. A pause shorter than MIN_INTERVAL
				// gives 0 slices, so no sleep happens.
				int slpMaxCount = (int)(sleepTimes / MIN_INTERVAL);
				for (int slpTimes = 0; slpTimes < slpMaxCount; slpTimes ++) {
					if (listener.isStop()) {
						break;
					}
					fnSleepIt(MIN_INTERVAL);
				}
			}

			if (listener.isStop()) {
				return obj;
			}
		}
	}
	
	public static void main(String[] args) {
		// Prints 1 through 10 with pauses of up to 500 ms, then stops when the counter reaches 10.
		action(new MyRecursionListener () {
			
			private int tmp = 0;
			
			@Override
			public Object process() {
				tmp++;
				System.out.println(tmp);
				return null;
			}
			
			@Override
			public boolean isStop() {
				if (tmp >= 10) {
					return true;
				} else {
					return false;
				}
			}
		}, 500L);
	}

	public interface MyRecursionListener {
		
		public Object process();
		
		public boolean isStop();
		
	}
}
