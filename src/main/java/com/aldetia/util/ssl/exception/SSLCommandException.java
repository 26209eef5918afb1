/*
 * Unchecked exception that the SSH and SFTP operators throw when a remote command fails, keeping
 * the underlying cause; each constructor only passes its arguments on to RuntimeException.
 */
package com.aldetia.util.ssl.exception;

/**
 * ssh或sftp在远程服务器执行命令的异常包装类.
 */
public class SSLCommandException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SSLCommandException(String message, Throwable cause,
                               boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public SSLCommandException(String message, Throwable cause) {
        super(message, cause);
    }

    public SSLCommandException(String message) {
        super(message);
    }

    public SSLCommandException(Throwable cause) {
        super(cause);
    }
}
