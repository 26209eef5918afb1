/*
 * Converts a value to V using optional extra arguments; may throw anything.
 */
package com.aldetia.util.value.converter;

public interface ValueConverter<V> {
    V convert(Object value, Object... args) throws Exception;
}
