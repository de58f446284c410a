/*
 * Spring AOP before-advice that, ahead of each advised call, looks for a @DataSource annotation on
 * the invoked method and stores its name in AppContextHolder. AppRoutingDataSource reads that same
 * holder value when picking a data source.
 */
package cn.draridex.framework.comm.transcation;

import cn.draridex.framework.comm.exception.AppException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.MethodBeforeAdvice;

public class SessionBeforeAdvice implements MethodBeforeAdvice {

	private static Logger logger = LoggerFactory
			.getLogger(SessionBeforeAdvice.class);

	@Override
	public void before(Method method, Object[] args, Object targetObj)
			throws Throwable {
		Annotation[] methodAnnotations = method.getAnnotations();
		
		for (Annotation annotation : methodAnnotations) {
			if (annotation instanceof DataSource) {
				String dsName = ((DataSource) annotation).name();
				if (dsName == null) {
					logger.error("Annotation @DataSource 未指定name值");
					throw new AppException("Annotation @DataSource 未指定name值");
				}
				// Only annotations on the Method object passed in are checked; a method without
				// @DataSource leaves the holder's current value as it was.
				AppContextHolder.setCustomerType(dsName);
			}
		}
	}

}
