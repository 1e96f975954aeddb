/*
 * Process-wide holder for one Spring ApplicationContext, loaded either from classpath XML files
 * for standalone use or from the web application's root context, with static shortcuts for bean,
 * CommDao and DAO lookups. Until an init method runs, every bean lookup returns null.
 */
package ssin.spring;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SsinSpringCtx {
	private static SsinSpringCtx instance = null;

	public static SsinSpringCtx getInstance() {
		if (instance == null)
			instance = new SsinSpringCtx();
		return instance;
	}

	private SsinSpringCtx() {
		ctx = null;
		isWebApp = false;
	}

	private ApplicationContext ctx;
	private boolean isWebApp = false;

	private CommDao commDao;

	public CommDao getACommDao() {
		if (commDao == null) {
			// Cached only once non-null, so a lookup made before init is retried on the next call.
			commDao = (CommDao) getABean("CommDao");
		}
		return commDao;
	}

	public boolean isWebApp() {
		return isWebApp;
	}

	public void initByClassPathXmlApplicationContext(String[] xmls) {
		ClassPathXmlApplicationContext xmlctx = new ClassPathXmlApplicationContext(
				xmls);
		// Closes the context when the JVM exits, since no container manages it here.
		xmlctx.registerShutdownHook();
		isWebApp = false;
		ctx = xmlctx;
	}

	public void initByServletContext(ServletContext servletContext) {
		ctx = WebApplicationContextUtils
				.getWebApplicationContext(servletContext);
		isWebApp = true;
	}

	public Object getABean(String beanName) {
		if (ctx == null)
			return null;
		return ctx.getBean(beanName);
	}

	public static void init(String[] xmls) {
		getInstance().initByClassPathXmlApplicationContext(xmls);
	}

	public static void init(ServletContext servletContext) {
		getInstance().initByServletContext(servletContext);
	}

	public static Object getBean(String beanName) {
		return getInstance().getABean(beanName);
	}

	public static CommDao getCommDao() {
		return getInstance().getACommDao();
	}
	
	public static Object getDao(String daoName){
		return DaoManager.getInstance().getDao(daoName);
	}
}
