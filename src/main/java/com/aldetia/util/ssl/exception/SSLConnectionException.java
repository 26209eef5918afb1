/*
 * Checked exception that always carries both a message and the underlying cause of the failed
 * session or channel.
 */
package com.aldetia.util.ssl.exception;

/**
 * 建立ssh或sftp会话、通道失败的异常.
 */
public class SSLConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SSLConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
