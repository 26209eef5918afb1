/*
 * Decides which methods get the authorization interceptor, and builds that interceptor from the
 * handler once properties are set. A method matches when a supported annotation is on it, on its
 * public counterpart in the target class, or on the target class itself, which covers only methods
 * not inherited from Object.
 */
package com.dortabex.security.authz;

import com.aldetia.util.ClassUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.aop.support.StaticMethodMatcherPointcutAdvisor;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.annotation.AnnotationUtils;

public class  AnnotationAuthzAdvisor extends StaticMethodMatcherPointcutAdvisor
		implements InitializingBean {

	private static final long serialVersionUID = 1L;

	private AnnotationAuthzHandler handler;

	@Override
	public void afterPropertiesSet() throws Exception {
		// setHandler must already have run, because the interceptor captures the handler here and
		// matches also reads it.
		super.setAdvice(new AnnotationAuthzInterceptor(handler));
	}

	@Override
	public boolean matches(Method method, Class<?> targetClass) {
		Method m = method;

		if (isAuthzAnnotationPresent(m)) {
			return true;
		}

		// The method may be on an interface, but we need attributes from the
		// target class.
		if (targetClass != null) {
			// A class-level annotation covers the methods of the target class not inherited from Object.
			for (Class<? extends Annotation> supptAnnoClass : handler.getSupportAnnotations()) {
				if (AnnotationUtils.findAnnotation(targetClass, supptAnnoClass) != null && !ClassUtils.isInheritFromObject(method)) {
					return true;
				}
			}
			try {
				// getMethod finds only public methods, so a non-public implementation throws
				// NoSuchMethodException, which counts as no match.
				m = targetClass.getMethod(m.getName(), m.getParameterTypes());
				if (!isAuthzAnnotationPresent(m)) {
					return false;
				}
			} catch (NoSuchMethodException ex) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	private boolean isAuthzAnnotationPresent(Method method) {
		Class<? extends Annotation>[] supptAnnoClasses = handler.getSupportAnnotations();
		for (Class<? extends Annotation> supptAnnoClass : supptAnnoClasses) {
			Annotation a = AnnotationUtils.findAnnotation(method, supptAnnoClass);
			if (a != null) {
				return true;
			}
		}
		return false;
	}

	public void setHandler(AnnotationAuthzHandler handler) {
		this.handler = handler;
	}

}
