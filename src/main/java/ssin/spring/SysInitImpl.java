/*
 * Sample startup hook that only prints a marker line when the init servlets call doInit and
 * doDestroy.
 */
package ssin.spring;

public class SysInitImpl implements SysInitSupport {

	@Override
	public void doDestroy() {
		System.out
				.println("doDestroy by SysInitImpl-----------------------------------------------------------");

	}

	@Override
	public void doInit() {
		System.out
				.println("doInit by SysInitImpl-----------------------------------------------------------");
	}

}
