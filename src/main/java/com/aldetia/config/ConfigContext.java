/*
 * Read access to flat configuration with dotted keys such as aaa.bbb.ccc = xxx. Entries can be set
 * at runtime, read directly, evaluated from expression strings like ${opt['aaa.bbb']}, or
 * collected by prefix with the prefix removed from the returned keys. Variables added through
 * setVariable sit alongside the properties for use in expressions.
 */
package com.aldetia.config;

import java.util.Map;

/**
 * 配置文件上下文，提供形如
 * <pre>
 * aaa.bbb.ccc.ddd = xxx
 * </pre>
 * 的配置项的读取方法
 */
public interface ConfigContext {

    /**
     * 设置配置属性
     *
     * @param key   键
     * @param value 值
     */
    void setProperty(String key, String value);

    /**
     * 添加一个变量到配置上下文
     *
     * @param key key
     * @param val val
     */
    void setVariable(String key, String val);

    /**
     * <pre>
     * 将具有表达式风格的字符串转化为此对象能直接用的值
     *
     * 例如 : ${opt['aaa.bbb']}
     *</pre>
     *
     * @param expression 表达式
     * @param kind       值类型
     * @param <T>        值类型
     * @return 表达式的值
     */
    <T> T getValue(String expression, Class<T> kind);

    /**
     * 取某个前缀的所有配置值
     *
     * @param prefix 属性的前缀，例如config中存在两个配置项 ：
     *               <pre>
     *               theme.name = blue
     *               theme.size = big
     *               </pre>
     *               的话，则传递prefix="theme"，则返回一个map为(name : blue  size : big)
     * @return 属性的前缀的属性 map
     */
    Map<String, String> getValues(String prefix);


    /**
     * Each typed getter has a key-only form and a form with a fallback value; what the key-only
     * form does for a missing key is left to the implementation.
     */
    String getString(String key);

    String getString(String key, String def);

    char getChar(String key);

    char getChar(String key, char def);

    int getInt(String key);

    int getInt(String key, int def);

    float getFloat(String key);

    float getFloat(String key, float def);

    double getDouble(String key);

    double getDouble(String key, double def);

    long getLong(String key);

    long getLong(String key, long def);

    short getShort(String key);

    short getShort(String key, short def);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean def);


}
