/*
 * Struts action base that dispatches a request to the method named by its action method on a
 * handle object the subclass picks. It falls back to the subclass's execute(context) when no
 * method is named or no handle is set.
 */
package ssin.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import ssin.dbconnutil.Conn;
import ssin.hibernate.BasicService;
import ssin.hibernate.MultiHibernateSessGnr;
import ssin.util.DMCArgHolder;
import ssin.util.DynamicMethodCall;
import ssin.util.Log;

public abstract class ActionBase extends Action {

	protected abstract ActionForward execute(ActionContext context);

	protected abstract void setHandle();

	protected ActionBase handle = null;
	protected BasicService service = null;
	protected Conn conn = null;

	protected BasicService getService() {
		if (service == null) {
			service = new BasicService();
			service.init();
		}
		return service;
	}

	protected Conn getConn() {
		return MultiHibernateSessGnr.getTmpJdbcConn();
	}

	// Struts 的一个 action 实例服务所有请求，而 service、handle都在实例上：请求逐个处理
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		ActionContext context = new ActionContext(mapping, form, request,
				response);

		if (context.getActionMethod() == null) {
			return execute(context);
		}
		// Runs on every dispatched request, so the subclass must assign handle here; a null handle
		// leads to execute(context).
		setHandle();
		if (handle != null) {
			DMCArgHolder ah = new DMCArgHolder();
			ah.setArg(ActionContext.class, context);
			Object obj = null;
			boolean flag = false;
			try {
				obj = DynamicMethodCall.dynaCall(handle, context
						.getActionMethod(), ah);
				flag = true;
			} catch (Exception e) {
				String msg = e.toString();
				context.write(msg);
				Log.error(e, this.getClass());
				flag = false;
				obj = null;
			}
			// A service opened through getService during the call is closed with the call's
			// success flag and dropped, so the next request starts a new one.
			if (service != null) {
				service.unInit(flag);
				service = null;
			}
			// The handle method must return an ActionForward or null, or the cast fails.
			return (obj != null) ? ((ActionForward) obj) : null;
		}
		return execute(context);
	}

}
