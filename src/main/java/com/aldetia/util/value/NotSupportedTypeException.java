/*
 * Unchecked exception for a value whose type is not supported; each constructor passes message and
 * cause straight to RuntimeException.
 */
package com.aldetia.util.value;

public class NotSupportedTypeException extends RuntimeException {
    public NotSupportedTypeException() {
    }

    public NotSupportedTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSupportedTypeException(String message) {
        super(message);
    }

    public NotSupportedTypeException(Throwable cause) {
        super(cause);
    }
}
