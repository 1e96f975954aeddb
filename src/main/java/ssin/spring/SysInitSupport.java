/*
 * Startup hook: the init servlets call doInit in init and doDestroy in destroy.
 */
package ssin.spring;

public interface SysInitSupport {
	public void doInit();
	public void doDestroy();
}
