/*
 * Around-advice that resolves annotation attributes, evaluating SpEL where the invoker allows it,
 * before handing the call to an AnnotationInvoker. It first gathers every supported annotation on
 * the method, on its most specific implementation or on the target class; if it finds none it just
 * proceeds. Otherwise the method's parameter names become SpEL variables bound to the call's
 * arguments. Each annotation is turned into an AnnotationContext mapping attribute name to value,
 * and the invoker decides whether and how to proceed.
 */
package com.dortabex.interceptor.annotation.aspectj;

import com.aldetia.util.ClassUtils;
import com.dortabex.interceptor.annotation.AnnotationContext;
import com.dortabex.interceptor.annotation.AnnotationInvoker;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.StringUtils;

public class AnnotationInterceptor implements MethodInterceptor {
    private AnnotationInvoker invoker;

    public void setInvoker(AnnotationInvoker invoker) {
        this.invoker = invoker;
    }

    @Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
        boolean supports = false;
        Class<? extends Annotation>[] supptAnnoClasses = invoker.getSupportAnnotations();
        // Equal annotations are kept once, and because this is a hash set the order of the
        // resulting context list is not fixed.
        Set<Annotation> annoSet = new HashSet<Annotation>(1);
        for(Class<? extends Annotation> supptAnnoClass : supptAnnoClasses){
            Annotation annotation = getAnnotation(invocation, supptAnnoClass);
            if(annotation != null){
                if(!supports) supports = true;
                annoSet.add(annotation);
            }
        }

        if(!supports){
            return invocation.proceed();
        }
		Method method = invocation.getMethod();
		LocalVariableTableParameterNameDiscoverer discoverer = new LocalVariableTableParameterNameDiscoverer();
		String[] paramNames = discoverer.getParameterNames(method);
		// Names come from the class file's local variable table; when the invoked method yields
		// none, as with an abstract interface method, the same signature on the target's own class
		// is tried.
		if (paramNames == null) {
			method = invocation.getThis().getClass().getMethod(method.getName(), method.getParameterTypes());
			paramNames = discoverer.getParameterNames(method);
		}
		Object[] args = invocation.getArguments();

		ExpressionParser parser = new SpelExpressionParser();
		StandardEvaluationContext context = new StandardEvaluationContext();
		// Each argument becomes a variable named after its parameter, so an attribute value such
		// as #id reads the argument passed for parameter id.
		if (paramNames != null) {
			for (int i = 0; i < paramNames.length; i++) {
				context.setVariable(paramNames[i], args[i]);
			}
		}

        List<AnnotationContext> ctxList = new LinkedList<AnnotationContext>();
        for(Annotation annotation : annoSet){
			if (annotation == null) continue;

            AnnotationContext ctx = new AnnotationContext(annotation);

			Method[] methods = getAnnotationMethods(annotation);
			for(Method annotationMethod : methods){
                String name = annotationMethod.getName();

				Object v = annotationMethod.invoke(annotation);
                String value;
                // Only non-blank String attributes that the invoker marks as SpEL are evaluated;
                // all others, blank strings included, are stored as read.
                if(annotationMethod.getReturnType().equals(String.class) &&
                        invoker.isSupportsSpel(annotation, name) &&
                        StringUtils.hasText(value = (String) annotationMethod.invoke(annotation))){
                    v = parser.parseExpression(value).getValue(context, Object.class);
                    ctx.set(annotationMethod.getName(), v);
                }else{
                    ctx.set(annotationMethod.getName(), v);
                }
            }

            ctxList.add(ctx);
        }

        return invoker.invoke(invocation, ctxList);

	}

	/**
	 * Annotation instances are runtime proxies, so their class declares more methods than the
	 * attributes; methods with parameters and those ClassUtils.isInheritFromObject reports are
	 * dropped.
	 */
	private Method[] getAnnotationMethods(Annotation annotation) {
		Method[] methods = annotation.getClass().getDeclaredMethods();
		List<Method> methodList = new LinkedList<Method>();
		for (Method method : methods) {
			if (method.getParameterTypes().length > 0 || ClassUtils.isInheritFromObject(method)) continue;
			methodList.add(method);
		}
		return methodList.toArray(new Method[methodList.size()]);
	}

    /**
     * Looks on the invoked method, then on its most specific version in the target class (for
     * example the implementation of an interface method), then on the target class itself; the
     * first hit wins, and null means none.
     */
    private Annotation getAnnotation(MethodInvocation invocation, Class<? extends Annotation> clazz){
		Method method = invocation.getMethod();
		Annotation annotation = AnnotationUtils.findAnnotation(method, clazz);
        if(annotation != null){
            return annotation;
        }

        Class<?> targetClass = invocation.getThis().getClass();
        method = ClassUtils.getMostSpecificMethod(method, targetClass);
        annotation = AnnotationUtils.findAnnotation(method, clazz);
        if (annotation != null) {
            return annotation;
        }

        return AnnotationUtils.findAnnotation(invocation.getThis().getClass(), clazz);
    }
}
