/*
 * An unchecked exception, with or without a message. Because it is a RuntimeException, no throws
 * clause is needed.
 */
package apex.jorje.semantic.exception;

public class UnexpectedCodePathException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnexpectedCodePathException() {
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
