package ssin.axis2.client;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.async.AsyncResult;
import org.apache.axis2.client.async.Callback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;

/*
 * 这是一个通过axis2访问  webservices 的例子
 */

public class SsinXMLInOutClent {
	public static final int TransProtocal_HTTP          = 1;
	public static final int TransProtocal_SMTP          = 2;
	public static final int TransProtocal_TCP           = 3;
	
	public static final int TransMode_invokeBlocking               = 1;			 	//调用堵塞式
	public static final int TransMode_invokeNonBlocking            = 2;			 	//调用非堵塞式
	public static final int TransMode_invokeNonBlocking_double     = 3; 				//调用非堵塞式;要调用setModulesRepositoryPath后才使用独立监听

	
	/**
	 * Defaults to the separate-listener mode, which falls back to the plain client unless a
	 * repository path is set.
	 */
	private int transMode           = TransMode_invokeNonBlocking_double;
	private int transProtocal       = TransProtocal_HTTP;	
	
	private EndpointReference targetEPR;
	private OMFactory         fac;
	private OMNamespace       omNs;
	
	/**
	 * The separate-listener client is built from this path on first use, so set it before the
	 * first request.
	 */
	private String            modulesRepositoryPath = null; 						// 用 ModulesRepository 来区分不同的对象,故加上区分该变量
	
	private ServiceClient     doubleSserviceClient = null;
	private ServiceClient     serviceClient        = null;
	
	/**
	 * Read only when a client is first built; later setTimeout calls do not change a cached
	 * client.
	 */
	private long              timeout              = 1000*5;
	
	
	/**
	 * 构造函数
	 * @param serviceUrl :服务访问地址
	 */
	public SsinXMLInOutClent(String serviceUrl){
		targetEPR = new EndpointReference(serviceUrl);
		fac       = OMAbstractFactory.getOMFactory();      
		// Every request wraps the caller's text in a requestInOut element under this fixed
		// namespace.
		omNs      = fac.createOMNamespace("http://icekingssin.ssinxmlinoutclient", "request");
	}
	
	/**
	 * 设置传输模式
	 * @param transMode
	 */
	public void setTransMode(int transMode) {
		// Out-of-range values fall back to the separate-listener mode rather than being rejected.
		if(transMode < TransMode_invokeBlocking || transMode > TransMode_invokeNonBlocking_double){
			this.transMode = TransMode_invokeNonBlocking_double;
		}else{
			this.transMode = transMode;
		}
	}

	/**
	 * 设置传输协议
	 * @param transProtocal
	 */
	public void setTransProtocal(int transProtocal) {
		// Out-of-range values fall back to HTTP.
		if(transProtocal < TransProtocal_HTTP || transProtocal > TransProtocal_TCP){
			this.transProtocal = TransProtocal_HTTP;
		}else{
			this.transProtocal = transProtocal;
		}
	}
	
	/**
	 * 设置路径
	 * @param modulesRepositoryPath
	 */
	public void setModulesRepositoryPath(String modulesRepositoryPath){
		this.modulesRepositoryPath = modulesRepositoryPath;
	}
	
	/**
	 * 设置超时时间
	 * 单位为毫秒
	 * @param timeout
	 */
	public void setTimeout(long timeout){
		this.timeout = timeout;
	}
	
	/**
	 * 获取 ServiceClient
	 * @return
	 */
	private ServiceClient getServiceClient(){
		// Built lazily once and reused; it stays null if building fails.
		if(serviceClient == null){
			try{
				Options options = new Options();              
				options.setTo(targetEPR);        
				options.setTimeOutInMilliSeconds(timeout);
				serviceClient = new ServiceClient();                                        
				serviceClient.setOptions(options);    
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return serviceClient;
	}
	
	/**
	 * 获取  doubleSserviceClient 
	 * @return
	 */
	private ServiceClient getDoubleSserviceClient(){
		if(doubleSserviceClient == null){
			try{
				Options options = new Options();             
				options.setTimeOutInMilliSeconds(timeout);                               
				options.setTo(targetEPR);
				options.setTransportInProtocol("http");
				// A separate listener needs WS-Addressing, hence the addressing module is engaged
				// below.
				options.setUseSeparateListener(true);
				options.setAction("urn:requestInOut");

				ConfigurationContext configContext = null;
				// Modules such as addressing are loaded from modulesRepositoryPath; with a null
				// path this client is not used.
				configContext =
				         ConfigurationContextFactory.
				         createConfigurationContextFromFileSystem(modulesRepositoryPath, null);
				
				doubleSserviceClient = new ServiceClient(configContext, null);
				doubleSserviceClient.engageModule("addressing");
				doubleSserviceClient.setOptions(options);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return doubleSserviceClient;
	}

	/**
	 * 请求axis2异步调用service
	 * @param xmlVo: 传入的 ReqXMLVo 用以转化xml数据
	 * @return 通过回调函数传回
	 */
	public void request(ReqXMLVo xmlVo, final ReqCallBack callback){
		request(xmlVo.toXML(), callback);
	}
	
	/**
	 * 请求axis2异步调用service
	 * @param xml : 传入xml文本
	 * @return 通过回调函数传回
	 */
	public void request(String xml, final ReqCallBack callback){
		try{
			//build the request XML and call payload service method.                                       
			OMElement payload = fac.createOMElement("requestInOut",omNs);                           
			// The xml is set as element text, so it travels escaped as character data, not as
			// child elements.
			payload.setText(xml);                                     
			
			//Create the asynchronous Callback
			final ReqCallBack fcallback = callback;
			Callback axisCallback = new Callback() {
				//This method gets executed if a successful response is received from the server
				@Override
				public void onComplete(AsyncResult result) {
					// Only the text of the first element in the response body reaches the caller.
					if(fcallback != null) fcallback.onComplete(result.getResponseEnvelope().getBody().getFirstElement().getText());
				}
				//This method gets executed if an error occurred
				@Override
				public void onError(Exception e) {
					// Error message is inserted into the XML as is; the caller gets the same
					// callback either way.
					if(fcallback != null) fcallback.onComplete("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"1\"><ErrInfo>"+e.getMessage()+"</ErrInfo></Rsp>");
				}
		    };                  
		    
		    ServiceClient tmpClient = null;
		    OMElement result        = null;
		    // Only the HTTP protocol dispatches a request.
		    switch(transProtocal){
		    	case TransProtocal_HTTP:
			    	switch(transMode){
				    	case TransMode_invokeBlocking:
				    		result = getServiceClient().sendReceive(payload);
				    		// Blocking mode runs the callback on the calling thread before request
				    		// returns.
				    		if(fcallback != null) fcallback.onComplete(result.getText());
				    		break;
				    	case TransMode_invokeNonBlocking:
				    		getServiceClient().sendReceiveNonBlocking(payload, axisCallback);
				    		break;
				    	case TransMode_invokeNonBlocking_double:
				    		tmpClient = null;
				    		// Without a repository path this mode uses the plain client, behaving
				    		// like plain non-blocking.
				    		if(modulesRepositoryPath == null){
				    			tmpClient = getServiceClient();
				    		}else{
				    			tmpClient = getDoubleSserviceClient();
				    		}
				    		tmpClient.sendReceiveNonBlocking(payload, axisCallback);
				    		break;
				    	}
			    	break;
		    }
		}catch(Exception e){
			e.printStackTrace();
			// A failed blocking call, or a client that could not be built, reaches the callback as the
			// same error response as onError gives in the non-blocking modes.
			if(callback != null) callback.onComplete("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Rsp Err=\"1\"><ErrInfo>"+e.getMessage()+"</ErrInfo></Rsp>");
		}
	}

	
	/*
	 * 用以测试的 main函数
	 */
	public static void main(String[] args) {
		SsinXMLInOutClent clent = new SsinXMLInOutClent("http://localhost:8066/egctrlmgr/services/SsinXMLInOutService");
		clent.request("aaaa", new ReqCallBack(){
			@Override
			public void onComplete(String rspXML) {
				System.out.println(rspXML);
			}
		});
		
		try {
			// Keeps main alive up to 3 seconds so the non-blocking response can be printed.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
