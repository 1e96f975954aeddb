/*
 * Boots the framework in a servlet container: it binds the Spring context of the web application,
 * rescans the action and DAO packages named in init parameters, then creates and runs the
 * configured startup hook. The hook's doDestroy runs when the servlet is destroyed. Spring is
 * bound first so that the hook and later DAO lookups can reach its beans.
 */
package ssin.spring;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import ssin.struts.ActionBase2;
import ssin.struts.ActionUtil;
import ssin.util.Log;

public class InitSsinSpringCtxServlet extends HttpServlet {
	/**
	 * Constructor of the object.
	 */
	public InitSsinSpringCtxServlet() {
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
		Log.info("Init SsinSpringCtx by Servlet......", InitSsinSpringCtxServlet.class);
		SsinSpringCtx.init(config.getServletContext());
		if(config.getInitParameter("actionBasePackage") != null){
			ActionBase2.Action_Base_package = config.getInitParameter("actionBasePackage").trim();
			ActionBase2.initClsNamesInPkg();
		}
		if(config.getInitParameter("daoBasePackage") != null){
			// The field is set before initDaoMaps because the scan reads it.
			DaoManager.Dao_Base_package = config.getInitParameter("daoBasePackage").trim();
			DaoManager.getInstance().initDaoMaps();
		}
		if(config.getInitParameter("sysInitSupport") != null){
			String clsName = config.getInitParameter("sysInitSupport").trim();
			Object obj = ActionUtil.newOne(clsName);
			if(obj != null){
				// A class that cannot be created or is not a SysInitSupport is skipped, leaving
				// the field null so destroy does nothing.
				if(obj instanceof SysInitSupport){
					sysInitSupport = (SysInitSupport)obj;
					Log.info("Do system initiate job......", InitSsinSpringCtxServlet.class);
					sysInitSupport.doInit();
				}
			}
		}
		
	}
	private SysInitSupport sysInitSupport;
}
