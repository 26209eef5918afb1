/*
 * Checks Environment's application id and how it looks up implementations of an interface. A is
 * expected for Svc, repeated lookups return the same instance, and both A and B are found as
 * subclasses, with B second. A system property keyed by Other's canonical name selects B, and an
 * interface with no implementation raises ConfigurationException naming it.
 */
package com.aldetia.config;

import static org.junit.Assert.*;

import org.junit.Test;

public class EnvironmentTest {
    public interface Svc {
    }

    public interface Other {
    }

    public interface None {
    }

    public static class A implements Svc {
    }

    public static class B implements Svc, Other {
    }

    @Test
    public void appIdAndImplementations() {
        assertEquals("app1", Environment.getAppId());
        assertTrue(Environment.getImpl(Svc.class) instanceof A);
        assertSame(Environment.getImpl(Svc.class), Environment.getImpl(Svc.class));
        assertEquals(2, Environment.getSubClasses(Svc.class).size());
        assertTrue(Environment.getSubClasses(Svc.class).get(1) instanceof B);
        System.setProperty(Other.class.getCanonicalName(), B.class.getName());
        assertTrue(Environment.getImpl(Other.class) instanceof B);
        try {
            Environment.getImpl(None.class);
            fail();
        } catch (ConfigurationException e) {
            assertTrue(e.getMessage().contains(None.class.getCanonicalName()));
        }
    }
}
