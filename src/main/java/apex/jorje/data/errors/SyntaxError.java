package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.services.I18nSupport;

/**
 * An error found by the parser, or while decoding a literal.
 */
public abstract class SyntaxError implements Locatable {
    private SyntaxError() {
    }

    public static SyntaxError _UnmatchedSyntax(Location loc, String input, String expected) {
        return new UnmatchedSyntax(loc, input, expected);
    }

    public static SyntaxError _MissingSyntax(Location loc, String input, String expected) {
        return new MissingSyntax(loc, input, expected);
    }

    public static SyntaxError _MismatchedSyntax(Location loc, String input, String expected) {
        return new MismatchedSyntax(loc, input, expected);
    }

    public static SyntaxError _UnexpectedToken(Location loc, String token) {
        return new UnexpectedToken(loc, token);
    }

    public static SyntaxError _UnexpectedSyntaxError(Location loc, String message) {
        return new UnexpectedSyntaxError(loc, message);
    }

    public static SyntaxError _IllegalIntegerLiteral(Location loc) {
        return new IllegalIntegerLiteral(loc);
    }

    public static SyntaxError _IllegalLongLiteral(Location loc) {
        return new IllegalLongLiteral(loc);
    }

    public static SyntaxError _IllegalDoubleLiteral(Location loc) {
        return new IllegalDoubleLiteral(loc);
    }

    public static SyntaxError _IllegalDecimalLiteral(Location loc) {
        return new IllegalDecimalLiteral(loc);
    }

    public static SyntaxError _IllegalStringLiteral(Location loc, String message) {
        return new IllegalStringLiteral(loc, message);
    }

    /**
     * The readable message for the user.
     */
    public abstract String getMessage();

    /**
     * An extra token before the one expected.
     */
    public static final class UnmatchedSyntax extends SyntaxError {
        public final Location loc;
        public final String input;
        public final String expected;

        public UnmatchedSyntax(Location loc, String input, String expected) {
            this.loc = loc;
            this.input = input;
            this.expected = expected;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.unmatched", input, expected);
        }
    }

    public static final class MissingSyntax extends SyntaxError {
        public final Location loc;
        public final String input;
        public final String expected;

        public MissingSyntax(Location loc, String input, String expected) {
            this.loc = loc;
            this.input = input;
            this.expected = expected;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.missing", input, expected);
        }
    }

    public static final class MismatchedSyntax extends SyntaxError {
        public final Location loc;
        public final String input;
        public final String expected;

        public MismatchedSyntax(Location loc, String input, String expected) {
            this.loc = loc;
            this.input = input;
            this.expected = expected;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.mismatched", input, expected);
        }
    }

    public static final class UnexpectedToken extends SyntaxError {
        public final Location loc;
        public final String token;

        public UnexpectedToken(Location loc, String token) {
            this.loc = loc;
            this.token = token;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.unexpected.token", token);
        }
    }

    public static final class UnexpectedSyntaxError extends SyntaxError {
        public final Location loc;
        public final String message;

        public UnexpectedSyntaxError(Location loc, String message) {
            this.loc = loc;
            this.message = message;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    public static final class IllegalIntegerLiteral extends SyntaxError {
        public final Location loc;

        public IllegalIntegerLiteral(Location loc) {
            this.loc = loc;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.illegal.integer");
        }
    }

    public static final class IllegalLongLiteral extends SyntaxError {
        public final Location loc;

        public IllegalLongLiteral(Location loc) {
            this.loc = loc;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.illegal.long");
        }
    }

    public static final class IllegalDoubleLiteral extends SyntaxError {
        public final Location loc;

        public IllegalDoubleLiteral(Location loc) {
            this.loc = loc;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.illegal.double");
        }
    }

    public static final class IllegalDecimalLiteral extends SyntaxError {
        public final Location loc;

        public IllegalDecimalLiteral(Location loc) {
            this.loc = loc;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("syntax.illegal.decimal");
        }
    }

    /**
     * The message is already worded by the string decoder.
     */
    public static final class IllegalStringLiteral extends SyntaxError {
        public final Location loc;
        public final String message;

        public IllegalStringLiteral(Location loc, String message) {
            this.loc = loc;
            this.message = message;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
