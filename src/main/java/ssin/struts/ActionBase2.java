/*
 * Struts action base that routes each request to a plain action object. The class name from the
 * request is resolved within a configured package, one instance per class is created and cached,
 * the named method is found by reflection and given arguments built from request data, and its
 * result becomes a forward or response text. Requests naming no action class use ActionBase's
 * handle dispatch, and any step that cannot be resolved falls back to the subclass's
 * execute(context).
 */
package ssin.struts;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import ssin.dbconnutil.Conn;
import ssin.hibernate.BasicService;
import ssin.hibernate.MultiHibernateSessGnr;
import ssin.spring.CommDao;
import ssin.spring.SsinSpringCtx;
import ssin.util.DMCArgHolder;
import ssin.util.DynamicMethodCall;
import ssin.util.Log;
import ssin.util.MyClassUtil;

public abstract class ActionBase2 extends Action {

	/**
	 * Set by the init servlet before initClsNamesInPkg scans it; an empty value turns off both
	 * short-name lookup and the package check in execute.
	 */
	public static String Action_Base_package = "ssin.struts";
	private static String[] clsNamesInPkg = null;

	public static void initClsNamesInPkg() {
		// Scans once; later calls reuse the cached names even if the package field changes.
		if (clsNamesInPkg == null) {
			clsNamesInPkg = MyClassUtil.getClassesNames(Action_Base_package);
			Log.info("All Action Name Show: ", ActionBase2.class);
			for (String curName : clsNamesInPkg) {
				Log.info(curName, ActionBase2.class);
			}
		}
	}

	/**
	 * Matches the text after the last dot and returns the first full name found, or null; e.g.
	 * UserAction gives ssin.struts.UserAction when that class was scanned.
	 */
	public static String findClsFullName(String clsName) {
		initClsNamesInPkg();
		String fullName = null;
		for (String curName : clsNamesInPkg) {
			int lastindex = curName.lastIndexOf('.');
			String shortName = (lastindex >= 0) ? curName
					.substring(lastindex + 1) : curName;
			if (shortName.equals(clsName)) {
				fullName = curName;
				break;
			}
		}
		return fullName;
	}

	/**
	 * Cached action objects keyed by full class name and reused across requests.
	 */
	private Map<String, Object> map;

	public ActionBase2() {
		map = new HashMap<String, Object>();
	}

	protected abstract ActionForward execute(ActionContext context);

	protected abstract void setHandle();

	protected ActionBase2 handle = null;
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

	// Struts 的一个 action 实例服务所有请求，而 service、handle和缓存的 action 都在实例上：请求逐个处理
	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		ActionContext context = new ActionContext(mapping, form, request,
				response);

		// set UTF-8 first
		context.setContentTypeToUTF8();

		String actionClsName = context.getActionClass();
		if (actionClsName != null) {
			// check the package
			if (actionClsName.indexOf('.') < 0
					&& !Action_Base_package.equals("")) {
				actionClsName = findClsFullName(actionClsName);
				if (actionClsName == null) {
					return execute(context);
				}
			} else if (!Action_Base_package.equals("")
					&& !actionClsName.startsWith(Action_Base_package + ".")) {
				return execute(context);
			}

			// check the Action
			Object curAction = map.get(actionClsName);
			if (curAction == null) {
				curAction = ActionUtil.newOne(actionClsName);
				if (curAction == null) {
					return execute(context);
				}
				map.put(actionClsName, curAction);
			}

			// check the method
			String actionMethodName = context.getActionMethod();
			if (actionMethodName == null) {
				return execute(context);
			}

			// The cached action is reused, so context and CommDao are set again before each call;
			// a failure here falls back to execute(context).
			if (curAction instanceof ActionSupport2) {
				try {
					DMCArgHolder ah = new DMCArgHolder();
					ah.setArg(ActionContext.class, context);
					DynamicMethodCall.dynaCall(curAction, "setContext", ah);
					ah = new DMCArgHolder();
					ah.setArg(CommDao.class, SsinSpringCtx.getCommDao());
					DynamicMethodCall.dynaCall(curAction, "setCommDao", ah);
				} catch (Exception e) {
					Log.error(e, this.getClass());
					return execute(context);
				}
			}

			Method method = ReflectUtil.getDeclaredMethod(
					curAction.getClass(), actionMethodName);
			Class[] paramsType = ReflectUtil.getParamsClass(
					curAction.getClass(), method);
			Class returnType = ReflectUtil.getReturnClass(curAction.getClass(),
					method);

			// A method taking exactly one ActionContext and returning ActionForward is invoked
			// with the context, and its result is the forward.
			if (paramsType.length == 1
					&& paramsType[0].getName().equals(
							"ssin.struts.ActionContext")
					&& returnType.getName().equals(
							"org.apache.struts.action.ActionForward")) {
				DMCArgHolder ah = new DMCArgHolder();
				ah.setArg(ActionContext.class, context);
				Object obj = null;
				try {
					obj = method.invoke(curAction, ah.getArgValues());
				} catch (Exception e) {
					String msg = e.toString();
					context.write(msg);
					Log.error(e, this.getClass());
					obj = null;
				}
				return (obj != null) ? ((ActionForward) obj) : null;
			}

			DMCArgHolder ah = null;
			if (paramsType.length > 0) {
				ah = new DMCArgHolder();
				for (int i = 0; i < paramsType.length; i++) {
					try {
						// Each parameter type is created by name and filled from request data; a
						// type that yields null gets no argument, and one whose creation throws
						// gets null.
						Object value = ActionUtil.newOne(paramsType[i]
								.getName());
						if (value != null) {
							context.loadPropertyTo(value);
							ah.setArg(paramsType[i], value);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ah.setArg(paramsType[i], null);
					}
				}
			}
			Object obj = null;
			try {
				// With no parameters null is passed, which Method.invoke accepts as an empty
				// argument list.
				obj = method.invoke(curAction, ((ah != null) ? ah.getArgValues()
						: null));
			} catch (Exception e) {
				context.write(e.toString() + " , " + e.getMessage());
				Log.error(e, this.getClass());
				obj = null;
			}
			// Only String results are used: jsp:/list.jsp forwards to /list.jsp, and any other
			// string is written to the response; all other cases return null.
			if (!returnType.getName().equals("void") && obj != null) {
				if (returnType.equals(String.class)) {
					String reString = (String) obj;
					if (reString.startsWith("jsp:")) {
						ActionForward actionForward = new ActionForward();
						String path = reString.substring(4);
						actionForward.setPath(path);
						return actionForward;
					} else {
						context.write(reString);
					}
				}
			}
			return null;
		}

		// last
		if (context.getActionMethod() == null) {
			return execute(context);
		}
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
			if (service != null) {
				service.unInit(flag);
				service = null;
			}
			return (obj != null) ? ((ActionForward) obj) : null;
		}
		return execute(context);
	}
}
