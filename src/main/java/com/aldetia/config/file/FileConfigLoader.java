/*
 * Reads one properties file and returns its entries as a String map. The config string picks the
 * source: a classpath: prefix or a relative path reads from the classpath, while a file: prefix or
 * an absolute path reads from the file system. A new stream is opened for each load and closed in
 * finally.
 */
package com.aldetia.config.file;

import com.aldetia.config.ConfigLoader;
import com.aldetia.util.io.Closer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可从文件处读取配置
 */
public class FileConfigLoader implements ConfigLoader {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private static final String CLASSPATH_PREFIX = "classpath:";
    private static final String FILE_PREFIX = "file:";
    private String config;

    /**
     * 默认在classpath下读取配置
     *
     * @param config 为了能加载路径配置的文件,
     *               现将默认该文件为ClassPath路径的配置文件路径;
     *               如果是对应本机文件系统下路径文件,请以类似
     *               file:/home/applications/myapp/abc.properties的格式指定
     */
    public FileConfigLoader(String config) {
        this.config = config;
    }

    /**
     * 在本机文件系统中的file读取配置
     *
     * @param file
     */
    public FileConfigLoader(File file) {
        // An absolute path starts with / or a drive letter, so getInputStream sends it down the
        // file-system branch.
        this.config = file.getAbsolutePath();
    }

    @Override
    public Map<String, String> load() throws Exception {
        InputStream is = null;
        try {
            is = getInputStream();
            Properties prop = new Properties();
            prop.load(is);
            Map<String, String> rslt = new HashMap<String, String>();
            Enumeration<?> em = prop.propertyNames();
            while (em.hasMoreElements()) {
                // Copies every name into a plain map; the cast holds because Properties.load only
                // produces String keys.
                String key = (String) em.nextElement();
                rslt.put(key, prop.getProperty(key));
            }
            return rslt;
        } finally {
            Closer.close(is);
        }
    }

    private InputStream getInputStream() throws Exception {
        if (config.startsWith(CLASSPATH_PREFIX)) {
            return getClasspathConfig(config.substring(CLASSPATH_PREFIX.length()));
        } else if (config.startsWith(FILE_PREFIX)) {
            return getFileConfig(config.substring(FILE_PREFIX.length()));
        } else if (config.matches("([a-zA-Z]:[\\\\\\/]|[\\/]).+")) {
            return getFileConfig(config);
        }
        return getClasspathConfig(config);
    }

    private InputStream getClasspathConfig(String path) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("Get InputStream from classpath : " + path);
        }
        // Resolved by this class's class loader, so the path is relative to the classpath root.
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    private InputStream getFileConfig(String path) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("Get InputStream from fileSystem : " + path);
        }
        return new FileInputStream(path);
    }
}
