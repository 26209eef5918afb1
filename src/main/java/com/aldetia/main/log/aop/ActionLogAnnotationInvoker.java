/*
 * Handles LogAction methods: it builds an ActionLog from the annotation's value and desc, queues
 * it through LogManager, then lets the call proceed, so the log is queued even if the method then
 * throws.
 */
package com.aldetia.main.log.aop;

import com.aldetia.log.LogManager;
import com.aldetia.main.log.annotation.LogAction;
import com.aldetia.main.log.model.ActionLog;
import com.aldetia.util.ArrayUtils;
import com.dortabex.interceptor.annotation.AnnotationContext;
import com.dortabex.interceptor.annotation.AnnotationInvoker;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;

public class ActionLogAnnotationInvoker implements AnnotationInvoker {

	public Class<? extends Annotation>[] getSupportAnnotations() {
		return new Class[]{LogAction.class};
	}

	public Object invoke(MethodInvocation mi, List<AnnotationContext> ctxes)
			throws Throwable {
		AnnotationContext ctx = ctxes.get(0);
		String action = ctx.get("value");
		Object desc = ctx.get("desc");
		
		ActionLog log = new ActionLog();
		log.setActionName(action);
		log.setDetail(desc2Str(desc));
		LogManager.append(log);
		
		return  mi.proceed();
	}

	/**
	 * isSupportsSpel answers true only for desc; an Object[] desc is joined with commas, and
	 * anything else uses toString.
	 */
	private String desc2Str(Object desc){
		if(desc.getClass().isArray()){
			return ArrayUtils.join((Object[]) desc,",");
		}else{
			return desc.toString();
		}
	}

	public boolean isSupportsSpel(Annotation annotation, String prop) {
		return prop.equals("desc");
	}

}
