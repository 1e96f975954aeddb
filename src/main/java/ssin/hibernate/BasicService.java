/*
 * Service subclass with an empty process step that holds the ActionContext, given by constructor
 * or setContext, and a shared object that other services read through getShared.
 */
package ssin.hibernate;

import org.hibernate.HibernateException;

import ssin.struts.ActionContext;

public class BasicService extends Service
{
	protected ActionContext context;

	public void setContext(ActionContext actionContext)
	{
		context = actionContext;
	}

	/**
	 * 这个变量是用于在各个services之间传递的
	 */
	protected Object shared;

	public BasicService()
	{

	}

	public BasicService(ActionContext actionContext)
	{
		context = actionContext;
	}

	@Override
	protected void process() throws HibernateException
	{

	}

	public Object getShared()
	{
		return shared;
	}
}
