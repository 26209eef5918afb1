/*
 * Wires AnnotationAuthzAdvisor into a Spring context with this test class as its handler, so calls
 * to Perm-annotated beans are checked before they run. Each Perm value is a SpEL expression over
 * the method arguments. The advisor evaluates the values into codes and passes them to
 * allowAccess, unless isAdminUser is true. A refusal throws AuthzFailedException before the target
 * method runs, which the static runs counter shows.
 */
package com.dortabex.security.authz;

import static org.junit.Assert.*;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.context.support.GenericApplicationContext;

public class AnnotationAuthzAdvisorTest implements AnnotationAuthzHandler {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Perm {
        String[] value();
    }

    /**
     * Counts executions of Svc.read; it is static because Spring, not this test, creates the
     * proxied Svc.
     */
    static int runs;

    public static class Svc {
        @Perm({"'doc:' + #id", "#id"})
        public int read(int id) {
            runs++;
            return id;
        }
    }

    @Perm("#who")
    public static class ClassSvc {
        public String hi(String who) {
            return who;
        }
    }

    private boolean admin;
    /**
     * Holds the last codes passed to allowAccess; it stays null when the handler is never asked.
     */
    private Object[] codes;

    @SuppressWarnings("unchecked")
    public Class<? extends Annotation>[] getSupportAnnotations() {
        return new Class[]{Perm.class};
    }

    public String[] getValue(Annotation annotation) {
        return ((Perm) annotation).value();
    }

    public boolean isAdminUser() {
        return admin;
    }

    public boolean allowAccess(Annotation annotation, Object[] authzCodes) {
        codes = authzCodes;
        // Refuses when the first code is bad or doc:9, so read(9) and hi("bad") fail while read(2)
        // passes.
        return !"bad".equals(authzCodes[0]) && !"doc:9".equals(authzCodes[0]);
    }

    private GenericApplicationContext context() {
        GenericApplicationContext ctx = new GenericApplicationContext();
        ctx.registerBean(DefaultAdvisorAutoProxyCreator.class);
        ctx.registerBean(AnnotationAuthzAdvisor.class, () -> {
            AnnotationAuthzAdvisor advisor = new AnnotationAuthzAdvisor();
            advisor.setHandler(this);
            return advisor;
        });
        ctx.registerBean(Svc.class);
        ctx.registerBean(ClassSvc.class);
        ctx.refresh();
        return ctx;
    }

    @Test
    public void codesGoToHandlerAndRefusalStopsCall() {
        Svc svc = context().getBean(Svc.class);
        admin = true;
        assertEquals(9, svc.read(9));
        // An admin user skips allowAccess, so no codes were recorded.
        assertNull(codes);

        admin = false;
        // The counter is reset because the admin call has already run read once.
        runs = 0;
        assertEquals(2, svc.read(2));
        // #id yields the Integer 2 itself, not a string, while 'doc:' + #id yields doc:2.
        assertArrayEquals(new Object[]{"doc:2", 2}, codes);
        try {
            svc.read(9);
            fail();
        } catch (AuthzFailedException e) {
            // runs stays 1 because the refused read(9) never reached its body.
            assertEquals(1, runs);
        }
    }

    @Test(expected = AuthzFailedException.class)
    public void classAnnotationCoversMethods() {
        ClassSvc svc = context().getBean(ClassSvc.class);
        // toString is not covered by the class annotation and records no codes; only hi("bad") has
        // to throw.
        svc.toString();
        assertNull(codes);
        svc.hi("bad");
    }
}
