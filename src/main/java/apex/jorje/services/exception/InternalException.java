package apex.jorje.services.exception;

/**
 * A fault in the compiler itself rather than in the user's code; collected for logging.
 */
public class InternalException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private InternalException(String message, Throwable cause) {
        super(message, cause);
    }

    public static InternalException create(String shortMessage, String detailedMessage) {
        return create(shortMessage, detailedMessage, null);
    }

    public static InternalException create(String shortMessage, String detailedMessage, Throwable cause) {
        // The parts are joined with one space; a null detail shows as the text null.
        return new InternalException(shortMessage + " " + detailedMessage, cause);
    }
}
