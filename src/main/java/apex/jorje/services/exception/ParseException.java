package apex.jorje.services.exception;

import apex.jorje.data.errors.UserError;

/**
 * A lexical or syntax error, with the ANTLR exception that raised it as its cause.
 */
public class ParseException extends CompilationException {
    private static final long serialVersionUID = 1L;

    /**
     * Not serialized; getError returns null after deserialization.
     */
    private final transient UserError error;

    private ParseException(UserError error, Throwable cause) {
        // error must not be null, because its location and message are read before the field is
        // set.
        super(error.getLoc(), error.getMessage(), cause);
        this.error = error;
    }

    public static ParseException create(UserError error, Throwable cause) {
        return new ParseException(error, cause);
    }

    public UserError getError() {
        return error;
    }
}
