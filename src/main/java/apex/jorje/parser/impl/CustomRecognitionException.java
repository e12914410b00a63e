package apex.jorje.parser.impl;

import apex.jorje.data.errors.UserError;

import org.antlr.runtime.RecognitionException;

/**
 * Raised from grammar actions and helpers with an error already worded for the user; the lexer and
 * parser report its error as it is.
 */
public class CustomRecognitionException extends RecognitionException {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized copy of this exception has a null error.
     */
    private final transient UserError error;

    public CustomRecognitionException(UserError error) {
        this.error = error;
    }

    public UserError getError() {
        return error;
    }
}
