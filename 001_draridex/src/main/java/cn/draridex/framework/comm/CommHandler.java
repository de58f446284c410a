package cn.draridex.framework.comm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class CommHandler implements InvocationHandler {

	private Object proxyed = null;
	 
	public CommHandler(Object obj){
		// Exceptions thrown by the target reach the caller wrapped in InvocationTargetException.
		this.proxyed = obj;
	}
	
	@Override
	public Object invoke(Object proxy, Method methed, Object[] args)
			throws Throwable {
		// Every call is forwarded, including equals, hashCode and toString from Object.
		Object result = methed.invoke(proxyed, args);
		return result;
	}

}
