package com.salesforce.api.System;

/**
 * Stands in for the host runtime's base exception (TypeInfos.EXCEPTION): the generated
 * constructors of an exception class call these, and its initCause, getCause and getTypeName.
 */
public class Exception extends RuntimeException {
    public Exception(String message) {
        super(message);
    }

    public Exception(String message, Exception cause) {
        super(message, cause);
    }

    @Override
    public Exception getCause() {
        return (Exception) super.getCause();
    }

    public void initCause(Exception cause) {
        super.initCause(cause);
    }

    public String getTypeName() {
        return "Exception";
    }
}
