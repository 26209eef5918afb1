/*
 * Unchecked exception for configuration errors, built from a message or from an underlying cause.
 */
package com.aldetia.config;

/**
 * 配置错误
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
