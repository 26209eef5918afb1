/*
 * Enforces the annotations when a method is called. Unless the user is an admin, each annotation's
 * strings are evaluated as SpEL expressions over the call's arguments, and the handler must
 * approve the resulting codes. Any refusal throws AuthzFailedException before the target runs.
 */
package com.dortabex.security.authz;

import com.aldetia.util.Asserts;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.ClassUtils;

public class AnnotationAuthzInterceptor implements MethodInterceptor {

	private AnnotationAuthzHandler handler;

	public AnnotationAuthzInterceptor(AnnotationAuthzHandler handler) {
		this.handler = handler;
	}

	@Override
	public Object invoke(MethodInvocation mi) throws Throwable {
		boolean supports = false;
		Class<? extends Annotation>[] supptAnnoClasses = handler.getSupportAnnotations();
		// A set, so equal annotations found under different supported types are checked once.
		Set<Annotation> annoSet = new HashSet<Annotation>(1);
		for (Class<? extends Annotation> supptAnnoClass : supptAnnoClasses) {
			Annotation a = getAnnotation(mi, supptAnnoClass);
			if (a != null) {
				if (supports == false) {
					supports = true;
				}
				annoSet.add(a);
			}
		}
		// Admins, and methods with no supported annotation, go straight to proceed.
		if (supports && !handler.isAdminUser()) {
			Method m = mi.getMethod();
			LocalVariableTableParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();
			String[] paramNames = discoverer.getParameterNames(m);
			// An abstract interface method carries no local variable table, so the same-signature
			// public method of the runtime class is tried instead.
			if (paramNames == null) {
				m = mi.getThis().getClass().getMethod(m.getName(), m.getParameterTypes());
				paramNames = discoverer.getParameterNames(m);
			}
			Object[] args = mi.getArguments();
			
			SpelExpressionParser parser = new SpelExpressionParser();
			StandardEvaluationContext context = new StandardEvaluationContext();
			if (paramNames != null) {
				for (int i = 0; i < paramNames.length; i++) {
					// Names bind to arguments by position, so the expression "#id" yields the
					// argument passed as id.
					context.setVariable(paramNames[i], args[i]);
				}
			}
			for (Annotation a : annoSet) {
				String[] value = handler.getValue(a);
				// Codes keep the order of the strings: for {"#id", "#name"} the handler receives
				// the id and name arguments in that order.
				Object[] authzCodes = new Object[value.length];
				int idx = 0;
				for (String v : value) {
					Asserts.hasText(v);
					Object authzCode = parser.parseExpression(v).getValue(context, Object.class);
					authzCodes[idx++] = authzCode;
				}
				if (!handler.allowAccess(a, authzCodes)) {
					throw new AuthzFailedException();
				}
			}
		}
		return mi.proceed();
	}

	/**
	 * Searches the invoked method first, then the most specific method on the runtime class, then
	 * the class itself. Returns the first match, or null if none is found.
	 */
	private Annotation getAnnotation(MethodInvocation mi, Class<? extends Annotation> clazz) {
		Method m = mi.getMethod();
		Annotation a = AnnotationUtils.findAnnotation(m, clazz);
		if (a != null) {
			return a;
		}
		// Look for the annotation on the most specific method of the target class
		Class<?> targetClass = mi.getThis().getClass();
		m = ClassUtils.getMostSpecificMethod(m, targetClass);
		a = AnnotationUtils.findAnnotation(m, clazz);
		if (a != null) {
			return a;
		}
		return AnnotationUtils.findAnnotation(mi.getThis().getClass(), clazz);
	}

}
