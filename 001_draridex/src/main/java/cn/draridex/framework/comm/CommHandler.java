package cn.draridex.framework.comm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommHandler implements InvocationHandler {

	private Object proxyed = null;
	 
	public CommHandler(Object obj){
		// Exceptions thrown by the target reach the caller as the target threw them.
		this.proxyed = obj;
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// Every call is forwarded, including equals, hashCode and toString from Object.
		try {
			return method.invoke(proxyed, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

}
