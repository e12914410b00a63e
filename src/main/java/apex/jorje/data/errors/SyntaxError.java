/*
 * Builds parser and literal-decoding errors with their final text fixed at construction; label
 * prefixes the key with syntax. and asks I18nSupport.getLabel to fill it in, while
 * _UnexpectedSyntaxError and _IllegalStringLiteral keep the given text unchanged. UserError.Syntax
 * later copies the location and text into the shared error type.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.services.I18nSupport;

/**
 * An error found by the parser, or while decoding a literal, worded for the user when it is made.
 */
public final class SyntaxError implements Locatable {
    private final Location loc;
    private final String message;

    /**
     * Private, so instances come only from the factories below.
     */
    private SyntaxError(Location loc, String message) {
        this.loc = loc;
        this.message = message;
    }

    private static SyntaxError label(Location loc, String key, Object... args) {
        return new SyntaxError(loc, I18nSupport.getLabel("syntax." + key, args));
    }

    /** An extra token before the one expected. */
    public static SyntaxError _UnmatchedSyntax(Location loc, String input, String expected) {
        return label(loc, "unmatched", input, expected);
    }

    public static SyntaxError _MissingSyntax(Location loc, String input, String expected) {
        // Passes the found input first and the expected text second, the order the label's
        // placeholders receive them in.
        return label(loc, "missing", input, expected);
    }

    public static SyntaxError _MismatchedSyntax(Location loc, String input, String expected) {
        return label(loc, "mismatched", input, expected);
    }

    public static SyntaxError _UnexpectedToken(Location loc, String token) {
        return label(loc, "unexpected.token", token);
    }

    public static SyntaxError _UnexpectedSyntaxError(Location loc, String message) {
        return new SyntaxError(loc, message);
    }

    /**
     * Takes no arguments, so the message cannot quote the offending text; the location alone
     * points to it.
     */
    public static SyntaxError _IllegalIntegerLiteral(Location loc) {
        return label(loc, "illegal.integer");
    }

    public static SyntaxError _IllegalLongLiteral(Location loc) {
        return label(loc, "illegal.long");
    }

    public static SyntaxError _IllegalDoubleLiteral(Location loc) {
        return label(loc, "illegal.double");
    }

    public static SyntaxError _IllegalDecimalLiteral(Location loc) {
        return label(loc, "illegal.decimal");
    }

    /** The message is already worded by the string decoder. */
    public static SyntaxError _IllegalStringLiteral(Location loc, String message) {
        return new SyntaxError(loc, message);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public String getMessage() {
        return message;
    }
}
