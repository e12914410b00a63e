/*
 * A compile error from the semantic checks, built only through create from a location and a
 * message. It always passes null as the superclass's third constructor argument.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Location;
import apex.jorje.services.exception.CompilationException;

public class SemanticException extends CompilationException {
    private static final long serialVersionUID = 1L;

    private SemanticException(Location loc, String message) {
        super(loc, message, null);
    }

    public static SemanticException create(Location loc, String message) {
        return new SemanticException(loc, message);
    }
}
