package com.salesforce.api.System;

/**
 * Stands in for the host runtime's base exception (TypeInfos.EXCEPTION): the generated
 * constructors of an exception class call these, and its initCause, getCause and getTypeName.
 */
public class Exception extends RuntimeException {
    /** The emitted constructors store the message here too. */
    protected String sfdc_detailMessage;

    /** With no message, the message of the generated constructors (UserExceptionMethods.DEFAULT_MESSAGE). */
    public Exception() {
        this("Script-thrown exception");
    }

    public Exception(Exception cause) {
        this("Script-thrown exception", cause);
    }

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
