package apex.jorje.services.exception;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.services.I18nSupport;

/**
 * An error in the user's code. The message is the labelled text, led by the line and column unless
 * the error has no place in the source ({@link Locations#NONE}).
 */
public class CompilationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Not serialized; a deserialized exception returns null from getLoc.
     */
    private final transient Location loc;

    protected CompilationException(Location loc, String message, Throwable cause) {
        // A null location is handled like NONE, so the message has no line and column.
        super(loc == null || Locations.NONE.equals(loc)
                ? message
                : I18nSupport.getLabel("error.at.location", loc.getLine(), loc.getColumn(), message),
                cause);
        this.loc = loc;
    }

    public Location getLoc() {
        return loc;
    }
}
