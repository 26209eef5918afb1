/*
 * Names the annotations to intercept, says which String attributes are SpEL, and handles the call
 * given their resolved contexts.
 */
package com.dortabex.interceptor.annotation;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;

public interface AnnotationInvoker {
    Class<? extends Annotation>[] getSupportAnnotations();

    boolean isSupportsSpel(Annotation annotation, String methodName);

    Object invoke(MethodInvocation invocation, List<AnnotationContext> list) throws Throwable;
}
