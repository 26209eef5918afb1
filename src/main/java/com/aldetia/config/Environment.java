/*
 * Loads config.properties from the classpath once, when the class initialises, and serves appId
 * from it. It also resolves singleton implementations of interfaces: getImpl checks a JVM system
 * property, then ServiceLoader providers, and caches the result per interface. getSubClasses
 * returns every provider without caching.
 */
package com.aldetia.config;

import com.aldetia.util.io.Closer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通过配置文件load系统所用的一些基础设施单例,以及提供获取应用程序在框架内独一无二的ID
 */
public class Environment {
    /**
     * 基础配置文件名
     */
    public static final String CONFIG_FILE = "config.properties";
    /**
     * 定义本应用程序唯一的ID的configKey
     */
    public static final String APPID_CONFIG_KEY = "appId";
    private static Logger logger = LoggerFactory.getLogger(Environment.class);
    /**
     * 环境配置值
     */
    private static Properties prop = new Properties();
    /**
     * 实现缓存
     */
    private static Map<Class<?>, Object> implCache = new HashMap<Class<?>, Object>();

    static {
        // 初始化
        InputStream is = null;
        // A missing or unreadable file is only logged as a warning, so class loading still
        // succeeds and getAppId then returns null.
        try {
            is = Environment.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            prop.load(is);
        } catch (Exception e) {
            logger.warn("加载" + CONFIG_FILE + "配置文件失败，原因：" + e.getMessage());
        } finally {
            Closer.close(is);
        }
    }

    /**
     * Synchronized so concurrent first calls for one interface cannot build two instances; later
     * callers all get the cached object.
     */
    public static synchronized <T> T getImpl(Class<T> interfaceClass) {
        Object obj = implCache.get(interfaceClass);
        if (obj == null) {
            // The system property wins over providers:
            // -Dcom.aldetia.db.dao.IDBDialect=com.aldetia.db.dao.MySQLDialect makes
            // getImpl(IDBDialect.class) return a MySQLDialect.
            T t = loadImplFromProperty(interfaceClass);
            if (t == null) {
                t = loadImplFromServices(interfaceClass);
            }
            if (t == null) {
                throw new ConfigurationException("Interface "
                        + interfaceClass.getCanonicalName() + "'s implementation is not found.");
            }
            obj = t;
            implCache.put(interfaceClass, obj);
        }
        return (T) obj;
    }

    /**
     * Creates a new instance of every registered provider on each call; the list is empty when
     * none are registered.
     */
    public static <T> List<T> getSubClasses(Class<T> superClass) {
        Iterator<T> i = ServiceLoader.load(superClass, Environment.class.getClassLoader()).iterator();
        List<T> subClasses = new LinkedList<T>();
        while (i.hasNext()) {
            subClasses.add(i.next());
        }
        return subClasses;
    }

    private static <T> T loadImplFromProperty(Class<T> interfaceClass) {
        try {
            String implClassName = System.getProperty(interfaceClass.getCanonicalName());
            if (implClassName == null) {
                return null;
            }
            Class<?> implClass = Class.forName(implClassName);
            // Needs an accessible no-argument constructor. Any failure, including an unknown class
            // name, becomes a ConfigurationException rather than falling back to providers.
            return (T) implClass.newInstance();
        } catch (Exception e) {
            throw new ConfigurationException(e);
        }
    }

    private static <T> T loadImplFromServices(Class<T> interfaceClass) {
        Iterator<T> i = ServiceLoader.load(interfaceClass, Environment.class.getClassLoader()).iterator();
        if (!i.hasNext()) {
            return null;
        }
        return i.next();
    }

    /**
     * 获取基础配置文件configKey=appId的那个值,即每个应用都会有自己的唯一标识
     *
     * @return appId
     */
    public static String getAppId() {
        return prop.getProperty(APPID_CONFIG_KEY);
    }

}
