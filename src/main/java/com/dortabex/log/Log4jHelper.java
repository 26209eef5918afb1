package com.dortabex.log;

import java.net.URL;

public abstract class Log4jHelper {

    /**
     * Returns the first prefix whose log4j.properties exists on the classpath, trying the
     * named environments before plain "log/"; returns "" if none exists.
     */
    public static String getLog4jFilePathPrefix(ClassLoader classLoader) {
        if (classLoader == null) {
            classLoader = Thread.currentThread().getContextClassLoader();
        }

        String[] log4jFilePathPrefixCandidates = {"log/me.", "log/dev.", "log/qa.", "log/live.", "log/"};
        for (String prefix : log4jFilePathPrefixCandidates) {
            if (existsFile(classLoader, prefix)) {
                return prefix;
            }
        }

        return "";
    }

    private static boolean existsFile(ClassLoader classLoader, String log4jFilePathPrefix) {
        URL url = classLoader.getResource(log4jFilePathPrefix + "log4j.properties");
        return url != null;
    }

}
