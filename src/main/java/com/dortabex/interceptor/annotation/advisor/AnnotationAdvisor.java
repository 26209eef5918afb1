/*
 * Spring advisor that applies AnnotationInterceptor to methods carrying any annotation type the
 * configured invoker supports. The invoker is shared by both parts: matching asks it for the
 * annotation types, and afterPropertiesSet hands it to a new interceptor. So setInvoker must be
 * called before the container initialises the bean and before any matching.
 */
package com.dortabex.interceptor.annotation.advisor;

import com.aldetia.util.ClassUtils;
import com.dortabex.interceptor.annotation.AnnotationInvoker;
import com.dortabex.interceptor.annotation.aspectj.AnnotationInterceptor;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.springframework.aop.support.StaticMethodMatcherPointcutAdvisor;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.annotation.AnnotationUtils;

public class AnnotationAdvisor extends StaticMethodMatcherPointcutAdvisor implements InitializingBean {
	private static final long serialVersionUID = 1L;

    private AnnotationInvoker invoker;

	@Override
	public void afterPropertiesSet() throws Exception {
		AnnotationInterceptor interceptor = new AnnotationInterceptor();
		interceptor.setInvoker(invoker);
		// The advice is built here rather than in a constructor because the invoker is only known
		// after property injection.
		super.setAdvice(interceptor);
	}

	/**
	 * Checks the called method first, then the target class itself (a class-level annotation covers
	 * its methods other than those inherited from Object), then the public method with the same
	 * signature on the target class.
	 */
	@Override
	public boolean matches(Method method, Class<?> targetClass) {
		Method candidate = method;
		if (isAnnotationPresent(candidate)) {
			return true;
		}
		if (targetClass == null) {
			return false;
		}
		for (Class<? extends Annotation> supptAnnoClass : invoker.getSupportAnnotations()) {
			// findAnnotation on a class also searches its interfaces and superclasses; methods
			// inherited from Object, such as toString, still do not match.
			if (AnnotationUtils.findAnnotation(targetClass, supptAnnoClass) != null && !ClassUtils.isInheritFromObject(method)) {
				return true;
			}
		}
		// getMethod only sees public methods, so a non-public implementation ends in
		// NoSuchMethodException and no match.
		try {
			// 检查目标类中的同名方法
			candidate = targetClass.getMethod(candidate.getName(), candidate.getParameterTypes());
			if (!isAnnotationPresent(candidate))
				return false;
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

    private boolean isAnnotationPresent(Method method) {
        Class<? extends Annotation>[] supptAnnoClasses = invoker.getSupportAnnotations();
        for(Class<? extends Annotation> supptAnnoClass : supptAnnoClasses){
            Annotation a = AnnotationUtils.findAnnotation(method, supptAnnoClass);
            if (a != null) {
                return true;
            }
        }
        return false;
    }

    public void setInvoker(AnnotationInvoker invoker) {
        this.invoker = invoker;
    }
}
