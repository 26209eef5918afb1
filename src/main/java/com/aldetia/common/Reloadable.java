/*
 * Contract for components that can re-read their state on demand.
 */
package com.aldetia.common;

public interface Reloadable {
    /**
     * 重新加载
     */
    void reload();
}
