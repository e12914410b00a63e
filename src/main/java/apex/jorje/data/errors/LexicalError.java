/*
 * Builds lexer errors whose message is looked up and filled in at construction, so later code
 * holds only a location and final text. Most factories route through label, which prefixes the key
 * with lexical. and passes the arguments to I18nSupport.getLabel; _UnexpectedLexicalError takes a
 * ready message and skips the lookup. Set arguments are joined into one string before the lookup,
 * and UserError.Lexical later copies the location and text into the shared error type.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.services.I18nSupport;

import java.util.Set;

/**
 * An error found by the lexer, worded for the user when it is made.
 */
public final class LexicalError implements Locatable {
    private final Location loc;
    private final String message;

    /**
     * Private, so every instance comes from one of the factories below and carries the text it
     * chose.
     */
    private LexicalError(Location loc, String message) {
        this.loc = loc;
        this.message = message;
    }

    /**
     * For the key unterminated.string the lookup uses lexical.unterminated.string, with the
     * arguments passed in the order given.
     */
    private static LexicalError label(Location loc, String key, Object... args) {
        return new LexicalError(loc, I18nSupport.getLabel("lexical." + key, args));
    }

    public static LexicalError _UnrecognizedSymbol(Location loc, String found) {
        return label(loc, "unrecognized.symbol", found);
    }

    public static LexicalError _UnexpectedSymbol(Location loc, String found, String expected) {
        return label(loc, "unexpected.symbol", found, expected);
    }

    public static LexicalError _SymbolInUnexpectedSet(Location loc, String found, Set<String> unexpected) {
        // Joins with a comma and a space, so a set of a and b gives a, b; the order follows the
        // set's own iteration order.
        return label(loc, "symbol.in.unexpected.set", found, String.join(", ", unexpected));
    }

    public static LexicalError _SymbolNotInExpectedSet(Location loc, String found, Set<String> expected) {
        return label(loc, "symbol.not.in.expected.set", found, String.join(", ", expected));
    }

    public static LexicalError _SymbolNotInRange(Location loc, String found, String begin, String end) {
        return label(loc, "symbol.not.in.range", found, begin, end);
    }

    /**
     * Uses the message as given, with no lookup, for errors that have no key of their own.
     */
    public static LexicalError _UnexpectedLexicalError(Location loc, String message) {
        return new LexicalError(loc, message);
    }

    public static LexicalError _UnterminatedString(Location loc, String quote) {
        return label(loc, "unterminated.string", quote);
    }

    public static LexicalError _UnterminatedComment(Location loc, String closeComment) {
        return label(loc, "unterminated.comment", closeComment);
    }

    public static LexicalError _InvalidIdentifier(Location loc, String identifier) {
        return label(loc, "invalid.identifier", identifier);
    }

    public static LexicalError _InvalidSymbol(Location loc, char symbol) {
        // The char becomes a one-character string so it fills the label like any other argument.
        return label(loc, "invalid.symbol", String.valueOf(symbol));
    }

    /** Shown as a unicode escape, since the character itself does not print. */
    public static LexicalError _InvalidControlChar(Location loc, char character) {
        // Formats the code as a backslash, u and four lowercase hex digits padded with zeros, so a
        // tab, code 9, shows as the escape ending in 0009 and code 27 as the one ending in 001b.
        return label(loc, "invalid.control.char", String.format("\\u%04x", (int) character));
    }

    public static LexicalError _InvalidTime(Location loc, String time) {
        return label(loc, "invalid.time", time);
    }

    public static LexicalError _InvalidDateTime(Location loc, String dateTime) {
        return label(loc, "invalid.datetime", dateTime);
    }

    public static LexicalError _InvalidDate(Location loc, String date) {
        return label(loc, "invalid.date", date);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public String getMessage() {
        return message;
    }
}
