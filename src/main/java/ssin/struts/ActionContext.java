/*
 * Wraps one Struts request's mapping, form, request and response so an action can read parameters,
 * write the response and fill beans from parameters. Copying parameters into a bean comes in
 * several forms. setPropToBeanByParams and the methods that call it go through DynamicProperties.
 * putParamsToBean walks the bean's properties through ActionUtil, putParamsToBean2 walks declared
 * fields through ReflectUtil, and loadPropertyTo walks the parameters through ActionUtil. The
 * response writer is fetched lazily and cached in out, so write and getOut share one writer.
 */
package ssin.struts;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import ssin.util.DynamicProperties;
import ssin.util.Log;

public class ActionContext{
	private ActionMapping mapping;
    private ActionForm form;
    private HttpServletRequest request;
    private HttpServletResponse response;
    public ActionContext(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        this.mapping=mapping;
        this.form=form;
        this.request=request;
        this.response=response;
    }
    public ActionForm getForm(){
        return form;
    }
    public ActionMapping getMapping(){
        return mapping;
    }
    public HttpServletRequest getRequest(){
        return request;
    }
    public HttpServletResponse getResponse(){
        return response;
    }
    /**
     * request.getSession() creates a session when none exists, so calling this method or
     * getApplication always leaves the request with a session.
     */
    public HttpSession getSession(){
        return request.getSession();
    }
    public ServletContext getApplication(){
        return request.getSession().getServletContext();
    }
    public ActionForward getForward(String fname){
        return getMapping().findForward(fname);
    }
    
    /**
     * Cached writer that stays null until getOut succeeds; a failed fetch leaves it null, so the
     * next call tries again.
     */
    private PrintWriter out;
    public PrintWriter getOut(){
        if(out==null){
            try {
                out=response.getWriter();
            } 
            catch (IOException e) {
                Log.error(e, this.getClass());
                out=null;
            }
        }
        
        return out;
    }
    
    /**
     * When no writer can be obtained, the text is dropped and only a warning is logged.
     */
    public void write(String str){
        String defalut="Can not to write due to IO Exception.";
        
        if(this.getOut()==null)
        	Log.warn(defalut);
        else
        	this.getOut().println(str);
    }
    
    public void setContentTypeToGB2312(){
    	response.setContentType("text/html; charset=GB2312");
    }
    
    public void setContentTypeToUTF8(){
    	response.setContentType("text/html; charset=utf-8");
    }
    
    /**
     * The aliases are checked in this order, so ActM wins over ActMth and ActionMethod when
     * several are sent; an empty value still counts as present.
     */
    public String getActionMethod(){
    	if(getRequest().getParameter("ActM")!=null) return getRequest().getParameter("ActM");
    	if(getRequest().getParameter("ActMth")!=null) return getRequest().getParameter("ActMth");
    	if(getRequest().getParameter("ActionMethod")!=null) return getRequest().getParameter("ActionMethod");
    		
    	return null;
    }
    
    /**
     * Uses the same alias order as getActionMethod: ActC, then ActCls, then ActionClass.
     */
    public String getActionClass(){
    	if(getRequest().getParameter("ActC")!=null) return getRequest().getParameter("ActC");
    	if(getRequest().getParameter("ActCls")!=null) return getRequest().getParameter("ActCls");
    	if(getRequest().getParameter("ActionClass")!=null) return getRequest().getParameter("ActionClass");
    	
    	return null;
    }
    
    /**
     * Returns an empty array, never null, when the request has no parameters; names keep the order
     * of the request's enumeration.
     */
    public String[] getAllParameterNames(){
    	Enumeration enu=request.getParameterNames();
    	List<String> list=new ArrayList<String>();
    	while(enu.hasMoreElements()){
    		list.add((String)enu.nextElement());
    	}
    	String[] array=new String[list.size()];
    	for(int i=0;i<array.length;i++){
    		array[i]=list.get(i);
    	}
    	list.clear();
    	return array;
    }
    
    /**
     * Each name is preceded by a space, so parameters a and b give " a b".
     */
    public String showAllParamNames(){
    	String str="";
    	String[] array=this.getAllParameterNames();
    	for(int i=0;i<array.length;i++){
    		str+=" "+array[i];
    	}
    	return str;
    	
    }
    
    public String getParameter(String paramName){
    	return request.getParameter(paramName);
    }
    
    /**
     * An empty value is treated the same as a missing parameter.
     */
    public boolean containsThisParam(String paramName){
    	if(request.getParameter(paramName)!=null && !request.getParameter(paramName).equals("")) return true;
    	return false;
    }
    
    /**
     * Returns silently on a null bean, an empty name, any path segment named class, a property
     * that DynamicProperties does not report, or an absent parameter. A parameter that is present
     * but blank is still set, as an empty string after trimming.
     */
    public void setPropToBeanByParams(Object bean, String propname){
    	if(bean==null) return;
    	
    	if(propname==null || propname.equals("")) return;
    	if(hasClassSegment(propname)) return;
    	if(DynamicProperties.isPropertyExist(bean, propname)==false) return;
    	
    	if(request.getParameter(propname)==null) return;
    	DynamicProperties.setProperty(bean, propname, request.getParameter(propname).trim());
    }
    
    /**
     * Splits on dots and rejects the name if any segment, trimmed and compared ignoring case, is
     * class (for example user.Class.name), so no parameter is routed through a getClass accessor.
     */
    private static boolean hasClassSegment(String propname){
    	String[] parts=propname.split("\\.");
    	for(int i=0;i<parts.length;i++){
    		if(parts[i].trim().equalsIgnoreCase("class")) return true;
    	}
    	return false;
    }
    
    public void setPropsToBeanByParams(Object bean, String[] propnames){
    	if(bean==null) return;
    	
    	if(propnames==null || propnames.length==0) return;
    	
    	for(int i=0;i<propnames.length;i++){
    		setPropToBeanByParams(bean, propnames[i]);
    	}
    }
    
    /**
     * Compares the request method case-sensitively against the upper-case name.
     */
    public boolean isGET(){
    	if(request.getMethod().equals("GET")) return true;
    	return false;
    }
    
    public boolean isPOST(){
    	if(request.getMethod().equals("POST")) return true;
    	return false;
    }
    
    /**
     * Unlike getAllParameterNames, this returns null rather than an empty array when there are no
     * parameters; setParamsToBean checks for that null.
     */
    public String[] getAllParamNames(){
    	Enumeration e=request.getParameterNames();
    	List list=new ArrayList();
    	
    	while(e.hasMoreElements())
    		list.add(e.nextElement());
    	
    	String[] array=null;
    	if(list.size()>0){
    		array=new String[list.size()];
    		for(int i=0;i<array.length;i++){
    			array[i]=(String)list.get(i);
    		}
    		
    		list.clear();
    		return array;
    	}
    	
    	return array;
    }
    
    /**
     * 把所有参数赋到bean
     * 注：bean的属性名称要与请求参数名称一致
     * 
     * @param bean
     */
    public void setParamsToBean(Object bean){
    	String[] params=getAllParamNames();
    	if(params==null) return;
    	
    	setPropsToBeanByParams(bean, params);
    }
    
    /**
     * @param bean
     */
    public void putParamsToBean(Object bean){
    	// Driven by the bean's readable properties, including nested paths, rather than by the
    	// request's parameters.
    	ActionUtil.putParamsToBean(bean, this);
    }
    
    public void putParamsToBean2(Object bean){
    	// Only fields declared directly on the bean's runtime class are considered; inherited
    	// fields are skipped.
    	ReflectUtil.putParamsToBean(bean.getClass(), bean, this);
    }
    
    /**
     * same as ActionUtil.loadProperty
     * @param bean
     */
    public void loadPropertyTo(Object bean){
    	// Driven by the parameters: each one is applied only if its first segment names a field
    	// declared on the bean's class.
    	ActionUtil.loadProperty(this, bean);
    }
}
