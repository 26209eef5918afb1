/*
 * Carries one annotation together with the attribute values set on it through BaseContext, so an
 * invoker can read both.
 */
package com.dortabex.interceptor.annotation;

import com.aldetia.common.BaseContext;

import java.lang.annotation.Annotation;

public class AnnotationContext extends BaseContext {
    private Annotation annotation;

    public AnnotationContext(Annotation annotation) {
        this.annotation = annotation;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
