/*
 * Checked exception that can carry a fault payload from the BPM web service stub alongside the
 * usual message and cause. The payload stays null until setFaultMessage is called.
 */
package cn.draridex.framework.service.bpmworkflow;

public class BpmServiceExceptionException extends Exception {
    private static final long serialVersionUID = 1539074177341L;

    /**
     * Falls back to the class name as its message.
     */
    public BpmServiceExceptionException() {
		super("BpmServiceExceptionException");
	}

	public BpmServiceExceptionException(String s) {
		super(s);
	}

	public BpmServiceExceptionException(String s, Throwable ex) {
		super(s, ex);
	}

	public BpmServiceExceptionException(Throwable cause) {
		super(cause);
	}
    

    private BpmWebServiceImplServiceStub.BpmServiceExceptionE faultMessage;

    
        public void setFaultMessage(BpmWebServiceImplServiceStub.BpmServiceExceptionE msg){
       faultMessage = msg;
    }
    
        public BpmWebServiceImplServiceStub.BpmServiceExceptionE getFaultMessage(){
       return faultMessage;
    }
    
}
