package ssin.axis2.xmlclient;

/**
 * Base for non-blocking call results: every handler is an empty default, so subclasses override
 * only the operations they use.
 */
public abstract class SsinXMLInOutServiceCallbackHandler{

	    /**
	     * Passed back unchanged to the handler; null when the no-argument constructor is used.
	     */
	    protected Object clientData;

	    /**
	    * User can pass in any object that needs to be accessed once the NonBlocking
	    * Web service call is finished and appropriate method of this CallBack is called.
	    * @param clientData Object mechanism by which the user can pass in user data
	    * that will be avilable at the time this callback is called.
	    */
	    public SsinXMLInOutServiceCallbackHandler(Object clientData){
	        this.clientData = clientData;
	    }

	    /**
	     * Please use this constructor if you don't want to set any clientData
	     */
	    public SsinXMLInOutServiceCallbackHandler(){
	        this.clientData = null;
	    }

	    /**
	     * Get the client data
	     */

	     public Object getClientData() {
	        return clientData;
	     }

	    /**
	     * auto generated Axis2 call back method for requestInOut method
	     * override this method for handling normal response from requestInOut operation
	     */
	    public void receiveResultrequestInOut(
	             SsinXMLInOutServiceStub.RequestInOutResponse result
	                 ) {
	    }

	     /**
	      * auto generated Axis2 Error handler
	      * override this method for handling error response from requestInOut operation
	      */
	    public void receiveErrorrequestInOut(java.lang.Exception e) {
	    }
	               
	                        // No methods generated for meps other than in-out
	                
	       /**
	        * auto generated Axis2 call back method for transXML method
	        * override this method for handling normal response from transXML operation
	        */
	       public void receiveResulttransXML(
	                SsinXMLInOutServiceStub.TransXMLResponse result
	                    ) {
	       }

	        /**
	         * auto generated Axis2 Error handler
	         * override this method for handling error response from transXML operation
	         */
	         public void receiveErrortransXML(java.lang.Exception e) {
	         }
	             }
