/*
 * Wraps a lexer or parser error in one common type by copying its location and message at
 * construction, so later code reads both the same way whatever produced them; the private
 * constructor limits the kinds to Lexical and Syntax.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An error reported to the user, with its place in the source.
 */
public abstract class UserError implements Locatable {
    private final Location loc;
    private final String message;

    private UserError(Location loc, String message) {
        this.loc = loc;
        this.message = message;
    }

    public static UserError _Lexical(LexicalError error) {
        return new Lexical(error);
    }

    public static UserError _Syntax(SyntaxError error) {
        return new Syntax(error);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public String getMessage() {
        return message;
    }

    public static final class Lexical extends UserError {
        private Lexical(LexicalError error) {
            // Copies the two values when wrapping; the wrapped error object itself is not kept.
            super(error.getLoc(), error.getMessage());
        }
    }

    public static final class Syntax extends UserError {
        private Syntax(SyntaxError error) {
            super(error.getLoc(), error.getMessage());
        }
    }
}
