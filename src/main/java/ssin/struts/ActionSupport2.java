/*
 * Abstract base that holds an ActionContext and a CommDao for subclasses to read through protected
 * fields; both stay null until their setters are called.
 */
package ssin.struts;

import ssin.spring.CommDao;

public abstract class ActionSupport2{
	protected ActionContext context;
	protected CommDao commDao;
	
	public CommDao getCommDao() {
		return commDao;
	}
	public void setCommDao(CommDao commDao) {
		this.commDao = commDao;
	}

	public ActionContext getContext(){
		return context;
	}
	public void setContext(ActionContext context){
		this.context=context;
	} 
	
}
