/*
 * Minimal ActionBase2 subclass: execute returns no forward, and setHandle assigns this instance to
 * handle.
 */
package ssin.struts;

import org.apache.struts.action.ActionForward;

public class SsinBase2Action extends ActionBase2{
	
	@Override
	protected ActionForward execute(ActionContext context) {
		return null;
	}
	
	@Override
	protected void setHandle(){
		handle=this;
	}
}
