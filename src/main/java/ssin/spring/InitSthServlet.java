/*
 * Creates the class named by the sysInitSupport init parameter, runs its doInit at startup and its
 * doDestroy at shutdown, and touches neither Spring nor the action and DAO packages.
 */
package ssin.spring;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import ssin.struts.ActionUtil;
import ssin.util.Log;

public class InitSthServlet extends HttpServlet {
	/**
	 * Constructor of the object.
	 */
	public InitSthServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
		if(sysInitSupport != null){
			sysInitSupport.doDestroy();
		}
	}


	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init(ServletConfig config) throws ServletException {
		Log.info("Init Some Thing by Servlet......", InitSthServlet.class);
		
		if(config.getInitParameter("sysInitSupport") != null){
			String clsName = config.getInitParameter("sysInitSupport").trim();
			Object obj = ActionUtil.newOne(clsName);
			if(obj != null){
				// Null or non-SysInitSupport objects are ignored, so destroy then skips the hook.
				if(obj instanceof SysInitSupport){
					sysInitSupport = (SysInitSupport)obj;
					Log.info("Do system initiate job......", InitSthServlet.class);
					sysInitSupport.doInit();
				}
			}
		}
		
	}
	private SysInitSupport sysInitSupport;
}
