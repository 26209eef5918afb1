/*
 * Keeps arbitrary values by key in a HashMap. get casts the stored value to whatever type the
 * caller assigns it to, so a wrong type fails there with a ClassCastException.
 */
package com.aldetia.common;

import java.util.HashMap;
import java.util.Map;

public class BaseContext {
    private Map<Object, Object> ctxMap = new HashMap<Object, Object>();

    public void set(Object key, Object value) {
        ctxMap.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object key) {
        Object obj = ctxMap.get(key);
        if (obj == null) {
            return null;
        }
        return (T) obj;
    }
}
