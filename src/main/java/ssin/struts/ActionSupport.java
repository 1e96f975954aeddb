/*
 * Contract for actions: execute takes an ActionContext and returns the forward.
 */
package ssin.struts;

import org.apache.struts.action.ActionForward;

public interface ActionSupport{
	public ActionForward execute(ActionContext context);
	
}
