/*
 * JDBCService subclass with an empty process step that stores the ActionContext given to
 * setContext for subclasses.
 */
package ssin.hibernate;

import ssin.struts.ActionContext;

public class BasicJDBCService extends JDBCService
{
	protected ActionContext context;
	public void setContext(ActionContext actionContext)
	{
		context = actionContext;
	}

	@Override
	protected void process() throws Exception
	{

	}
}
