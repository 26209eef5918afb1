/*
 * Holds configuration as string key-value pairs loaded by a subclass and serves them as typed
 * values, prefix groups or SpEL template expressions. Spring calls afterPropertiesSet once
 * properties are set, and that replaces props with the result of loadConfigs, so setProperty calls
 * made before then are lost. Expressions see the config map as the root entry opt, read through
 * MapAccessor, plus any variables registered with setVariable on the shared evaluation context.
 */
package com.aldetia.config;

import com.aldetia.util.value.ValueUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 配置上下文的基类，配置项由子类的{@link #loadConfigs()}加载,
 * 在属性设置完成后({@link #afterPropertiesSet()})首次加载
 */
public abstract class AbstractConfigContext implements ConfigContext, InitializingBean {
    /**
     * 表达式中配置项的变量名, 例如 ${opt['aaa.bbb']}
     */
    private static final String OPT = "opt";
    /**
     * Replaced wholesale by afterPropertiesSet; the map returned by loadConfigs becomes this field
     * itself.
     */
    protected Map<String, String> props = new HashMap<String, String>();
    /**
     * When set, keys given to lookups and setProperty are lowercased, but keys from loadConfigs
     * are used as they come, so they must already be lowercase to be found.
     */
    private boolean ignoreCase;
    private final ExpressionParser parser = new SpelExpressionParser();
    /**
     * Shared by every getValue call, so variables added with setVariable stay visible to all later
     * evaluations.
     */
    private final StandardEvaluationContext evalContext = new StandardEvaluationContext();

    public AbstractConfigContext() {
        // MapAccessor lets expressions read map entries as properties, e.g. opt.port as well as
        // opt['port'].
        evalContext.addPropertyAccessor(new MapAccessor());
    }

    /**
     * 加载所有配置
     *
     * @return 配置的 key-value
     */
    protected abstract Map<String, String> loadConfigs();

    @Override
    public void afterPropertiesSet() throws Exception {
        // The returned map becomes props directly, without a copy.
        props = loadConfigs();
    }

    private String toKey(String key) {
        return ignoreCase ? key.toLowerCase() : key;
    }

    @Override
    public void setProperty(String key, String value) {
        props.put(toKey(key), value);
    }

    @Override
    public void setVariable(String key, String val) {
        evalContext.setVariable(key, val);
    }

    @Override
    public <T> T getValue(String expression, Class<T> kind) {
        // A new root per call wraps the current props, so expressions see entries added by
        // setProperty.
        Map<String, Object> root = Collections.<String, Object>singletonMap(OPT, props);
        // Only the ${...} parts are evaluated and other text is kept, e.g. "port=${opt['port']}"
        // with port=80 gives "port=80", which is then converted to kind.
        return parser.parseExpression(expression, new TemplateParserContext("${", "}"))
                .getValue(evalContext, root, kind);
    }

    @Override
    public Map<String, String> getValues(String prefix) {
        // The trailing dot keeps prefix "db" from matching "dbx.url"; for db.url=u the result
        // holds url=u.
        String p = toKey(prefix) + ".";
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : props.entrySet()) {
            if (entry.getKey().startsWith(p)) {
                // Keys come back without the prefix, in the case they were stored in.
                values.put(entry.getKey().substring(p.length()), entry.getValue());
            }
        }
        return values;
    }

    @Override
    public String getString(String key) {
        return props.get(toKey(key));
    }

    @Override
    public String getString(String key, String def) {
        String value = getString(key);
        return value != null ? value : def;
    }

    private <T> T get(String key, Class<T> type, T def) {
        String value = getString(key);
        // A missing key gives def; a present value is converted by ValueUtils, so int.class reads
        // "8080" as 8080.
        return value != null ? ValueUtils.convert(value, type) : def;
    }

    @Override
    public char getChar(String key) {
        // The getters without a default return zero, false or the NUL char for a missing key.
        return getChar(key, '\0');
    }

    @Override
    public char getChar(String key, char def) {
        return get(key, char.class, def);
    }

    @Override
    public int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public int getInt(String key, int def) {
        return get(key, int.class, def);
    }

    @Override
    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    @Override
    public float getFloat(String key, float def) {
        return get(key, float.class, def);
    }

    @Override
    public double getDouble(String key) {
        return getDouble(key, 0d);
    }

    @Override
    public double getDouble(String key, double def) {
        return get(key, double.class, def);
    }

    @Override
    public long getLong(String key) {
        return getLong(key, 0L);
    }

    @Override
    public long getLong(String key, long def) {
        return get(key, long.class, def);
    }

    @Override
    public short getShort(String key) {
        return getShort(key, (short) 0);
    }

    @Override
    public short getShort(String key, short def) {
        return get(key, short.class, def);
    }

    @Override
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        return get(key, boolean.class, def);
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }
}
