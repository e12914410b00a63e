package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.services.I18nSupport;

import java.util.Set;

/**
 * An error found by the lexer.
 */
public abstract class LexicalError implements Locatable {
    private LexicalError() {
    }

    public static LexicalError _UnrecognizedSymbol(Location loc, String found) {
        return new UnrecognizedSymbol(loc, found);
    }

    public static LexicalError _UnexpectedSymbol(Location loc, String found, String expected) {
        return new UnexpectedSymbol(loc, found, expected);
    }

    public static LexicalError _SymbolInUnexpectedSet(Location loc, String found, Set<String> unexpected) {
        return new SymbolInUnexpectedSet(loc, found, unexpected);
    }

    public static LexicalError _SymbolNotInExpectedSet(Location loc, String found, Set<String> expected) {
        return new SymbolNotInExpectedSet(loc, found, expected);
    }

    public static LexicalError _SymbolNotInRange(Location loc, String found, String begin, String end) {
        return new SymbolNotInRange(loc, found, begin, end);
    }

    public static LexicalError _UnexpectedLexicalError(Location loc, String message) {
        return new UnexpectedLexicalError(loc, message);
    }

    public static LexicalError _UnterminatedString(Location loc, String quote) {
        return new UnterminatedString(loc, quote);
    }

    public static LexicalError _UnterminatedComment(Location loc, String closeComment) {
        return new UnterminatedComment(loc, closeComment);
    }

    public static LexicalError _InvalidIdentifier(Location loc, String identifier) {
        return new InvalidIdentifier(loc, identifier);
    }

    public static LexicalError _InvalidSymbol(Location loc, char symbol) {
        return new InvalidSymbol(loc, symbol);
    }

    public static LexicalError _InvalidControlChar(Location loc, char character) {
        return new InvalidControlChar(loc, character);
    }

    public static LexicalError _InvalidTime(Location loc, String time) {
        return new InvalidTime(loc, time);
    }

    public static LexicalError _InvalidDateTime(Location loc, String dateTime) {
        return new InvalidDateTime(loc, dateTime);
    }

    public static LexicalError _InvalidDate(Location loc, String date) {
        return new InvalidDate(loc, date);
    }

    /**
     * The readable message for the user.
     */
    public abstract String getMessage();

    public static final class UnrecognizedSymbol extends LexicalError {
        public final Location loc;
        public final String found;

        public UnrecognizedSymbol(Location loc, String found) {
            this.loc = loc;
            this.found = found;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.unrecognized.symbol", found);
        }
    }

    public static final class UnexpectedSymbol extends LexicalError {
        public final Location loc;
        public final String found;
        public final String expected;

        public UnexpectedSymbol(Location loc, String found, String expected) {
            this.loc = loc;
            this.found = found;
            this.expected = expected;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.unexpected.symbol", found, expected);
        }
    }

    public static final class SymbolInUnexpectedSet extends LexicalError {
        public final Location loc;
        public final String found;
        public final Set<String> unexpected;

        public SymbolInUnexpectedSet(Location loc, String found, Set<String> unexpected) {
            this.loc = loc;
            this.found = found;
            this.unexpected = unexpected;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.symbol.in.unexpected.set", found, String.join(", ", unexpected));
        }
    }

    public static final class SymbolNotInExpectedSet extends LexicalError {
        public final Location loc;
        public final String found;
        public final Set<String> expected;

        public SymbolNotInExpectedSet(Location loc, String found, Set<String> expected) {
            this.loc = loc;
            this.found = found;
            this.expected = expected;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.symbol.not.in.expected.set", found, String.join(", ", expected));
        }
    }

    public static final class SymbolNotInRange extends LexicalError {
        public final Location loc;
        public final String found;
        public final String begin;
        public final String end;

        public SymbolNotInRange(Location loc, String found, String begin, String end) {
            this.loc = loc;
            this.found = found;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.symbol.not.in.range", found, begin, end);
        }
    }

    public static final class UnexpectedLexicalError extends LexicalError {
        public final Location loc;
        public final String message;

        public UnexpectedLexicalError(Location loc, String message) {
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

    public static final class UnterminatedString extends LexicalError {
        public final Location loc;
        public final String quote;

        public UnterminatedString(Location loc, String quote) {
            this.loc = loc;
            this.quote = quote;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.unterminated.string", quote);
        }
    }

    public static final class UnterminatedComment extends LexicalError {
        public final Location loc;
        public final String closeComment;

        public UnterminatedComment(Location loc, String closeComment) {
            this.loc = loc;
            this.closeComment = closeComment;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.unterminated.comment", closeComment);
        }
    }

    public static final class InvalidIdentifier extends LexicalError {
        public final Location loc;
        public final String identifier;

        public InvalidIdentifier(Location loc, String identifier) {
            this.loc = loc;
            this.identifier = identifier;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.invalid.identifier", identifier);
        }
    }

    public static final class InvalidSymbol extends LexicalError {
        public final Location loc;
        public final char symbol;

        public InvalidSymbol(Location loc, char symbol) {
            this.loc = loc;
            this.symbol = symbol;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.invalid.symbol", String.valueOf(symbol));
        }
    }

    /**
     * Shown as a unicode escape, since the character itself does not print.
     */
    public static final class InvalidControlChar extends LexicalError {
        public final Location loc;
        public final char character;

        public InvalidControlChar(Location loc, char character) {
            this.loc = loc;
            this.character = character;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.invalid.control.char", String.format("\\u%04x", (int) character));
        }
    }

    public static final class InvalidTime extends LexicalError {
        public final Location loc;
        public final String time;

        public InvalidTime(Location loc, String time) {
            this.loc = loc;
            this.time = time;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.invalid.time", time);
        }
    }

    public static final class InvalidDateTime extends LexicalError {
        public final Location loc;
        public final String dateTime;

        public InvalidDateTime(Location loc, String dateTime) {
            this.loc = loc;
            this.dateTime = dateTime;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.invalid.datetime", dateTime);
        }
    }

    public static final class InvalidDate extends LexicalError {
        public final Location loc;
        public final String date;

        public InvalidDate(Location loc, String date) {
            this.loc = loc;
            this.date = date;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public String getMessage() {
            return I18nSupport.getLabel("lexical.invalid.date", date);
        }
    }
}
