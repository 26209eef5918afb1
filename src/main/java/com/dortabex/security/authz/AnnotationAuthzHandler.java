/*
 * The handler supplies the annotation types, their expression strings, admin status and the access
 * decision.
 */
package com.dortabex.security.authz;

import java.lang.annotation.Annotation;

public interface AnnotationAuthzHandler {

	Class<? extends Annotation>[] getSupportAnnotations();
	
	String[] getValue(Annotation annotation);

	boolean isAdminUser();

	boolean allowAccess(Annotation annotation, Object[] authzCodes);

}
