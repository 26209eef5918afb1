/*
 * Wires AnnotationAdvisor into a Spring context with this test class as its invoker. Calls to
 * annotated beans pass through invoke, which records the evaluated annotation contexts in seen and
 * then lets the call proceed. Hook's value attribute is a SpEL expression over the method's
 * arguments, while n is passed as written. The tests cover a method-level annotation, an
 * unannotated method, and a class-level annotation that applies to the class's own methods but not
 * to toString.
 */
package com.dortabex.interceptor.annotation.advisor;

import static org.junit.Assert.*;

import com.dortabex.interceptor.annotation.AnnotationContext;
import com.dortabex.interceptor.annotation.AnnotationInvoker;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.support.GenericApplicationContext;

public class AnnotationAdvisorTest implements AnnotationInvoker {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Hook {
        String value();

        int n() default 0;
    }

    public static class Svc {
        @Hook(value = "#id + 1", n = 2)
        public int get(int id) {
            return id * 10;
        }

        public int plain(int id) {
            return id;
        }
    }

    @Hook("'hi ' + #who")
    public static class ClassSvc {
        public String hi(String who) {
            return who;
        }
    }

    private List<AnnotationContext> seen;

    @SuppressWarnings("unchecked")
    public Class<? extends Annotation>[] getSupportAnnotations() {
        return new Class[]{Hook.class};
    }

    public boolean isSupportsSpel(Annotation annotation, String methodName) {
        // Only the attribute named value is evaluated as SpEL; others, such as n, reach the
        // context unchanged.
        return "value".equals(methodName);
    }

    public Object invoke(MethodInvocation invocation, List<AnnotationContext> list) throws Throwable {
        // Recording the list and then proceeding means the proxy returns the target's own result,
        // so a test can check both.
        seen = list;
        return invocation.proceed();
    }

    private GenericApplicationContext context() {
        GenericApplicationContext ctx = new GenericApplicationContext();
        // The auto-proxy creator picks up the AnnotationAdvisor bean and proxies Svc and ClassSvc.
        // Without it, getBean would return the plain objects and invoke would never run.
        ctx.registerBean(DefaultAdvisorAutoProxyCreator.class);
        ctx.registerBean(AnnotationAdvisor.class, () -> {
            AnnotationAdvisor advisor = new AnnotationAdvisor();
            advisor.setInvoker(this);
            return advisor;
        });
        ctx.registerBean(Svc.class);
        ctx.registerBean(ClassSvc.class);
        ctx.refresh();
        return ctx;
    }

    @Test
    public void methodAnnotationReachesInvoker() {
        Svc svc = context().getBean(Svc.class);
        // The target returns 5 * 10 = 50, while the value #id + 1 evaluates with id 5 to 6, and n
        // stays 2.
        assertEquals(50, svc.get(5));
        AnnotationContext ctx = seen.get(0);
        assertTrue(ctx.getAnnotation() instanceof Hook);
        assertEquals(6, (int) ctx.get("value"));
        assertEquals(2, (int) ctx.get("n"));

        // Resetting seen lets the null check show that plain, which has no Hook, bypassed the
        // invoker.
        seen = null;
        assertEquals(3, svc.plain(3));
        assertNull(seen);
    }

    @Test
    public void classAnnotationCoversMethods() {
        ClassSvc svc = context().getBean(ClassSvc.class);
        assertEquals("x", svc.hi("x"));
        // The method returns x, but the class-level value 'hi ' + #who, evaluated with who = x,
        // gives hi x.
        assertEquals("hi x", seen.get(0).get("value"));
        seen = null;
        // toString is inherited from Object rather than declared on ClassSvc, and the class
        // annotation does not cover it.
        svc.toString();
        assertNull(seen);
    }
}
