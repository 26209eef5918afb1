/*
 * Checks how Log4jHelper picks the path prefix of the log4j properties file visible to a class
 * loader, and which file wins when several are present.
 */
package com.dortabex.log;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4jHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void firstPrefixFoundOnClasspathRoot() throws Exception {
        // src/test/resources/log/dev.log4j.properties, found through the context class loader
        assertEquals("log/dev.", Log4jHelper.getLog4jFilePathPrefix(null));

        File root = tmp.newFolder("a b");
        // The null parent limits lookups to this folder, so resources on the test classpath cannot
        // be found; the space in the folder name exercises an encoded URL path.
        ClassLoader loader = new URLClassLoader(new URL[]{root.toURI().toURL()}, null);
        // With no properties file at all, the prefix is empty.
        assertEquals("", Log4jHelper.getLog4jFilePathPrefix(loader));
        String[] files = {"log/log4j.properties", "log/live.log4j.properties", "log/me.log4j.properties"};
        String[] prefixes = {"log/", "log/live.", "log/me."};
        new File(root, "log").mkdir();
        for (int i = 0; i < files.length; i++) {
            // Each newly created file takes over: live. beats the plain file, and me. beats live.
            // The returned prefix is the part of the path before log4j.properties.
            assertTrue(new File(root, files[i]).createNewFile());
            assertEquals(prefixes[i], Log4jHelper.getLog4jFilePathPrefix(loader));
        }
    }
}
