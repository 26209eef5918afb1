/*
 * Unchecked exception with constructors for no message, a cause, a message with a cause, or a
 * MessageFormat pattern with arguments.
 */
package com.dortabex.exception;

import java.text.MessageFormat;

/**
 * Unchecked failure of a service call.
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException() {
        super();
    }

    /**
     * The message is a MessageFormat pattern filled with args, e.g. "user {0} denied"; without
     * args it is kept as given.
     */
    public ServiceException(String message, Object... args) {
        // MessageFormat treats single quotes as escapes, so "can't {0}" loses its quote once args
        // are given; without args the text keeps every character.
        super(args == null || args.length == 0 ? message : MessageFormat.format(message, args));
    }

    public ServiceException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public ServiceException(Throwable throwable) {
        super(throwable);
    }
}
