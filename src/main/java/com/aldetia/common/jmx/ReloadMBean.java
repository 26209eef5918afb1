/*
 * Standard MBean interface paired with Reload by naming convention, exposing reload as a JMX
 * operation.
 */
package com.aldetia.common.jmx;

public interface ReloadMBean {
    /**
     * 重新加载
     */
    void reload();
}
