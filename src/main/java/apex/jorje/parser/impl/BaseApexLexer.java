/*
 * Error collection and recovery for an ANTLR Lexer, plus helpers for string, date and time rules.
 * Recognition errors are not thrown to the caller: displayRecognitionError turns each ANTLR
 * exception into a LexicalError wrapped in a ParseException, or also records an InternalException,
 * and both land in lists read through the getters. The lexing mode picks a date or time error in
 * place of the raw exception, and the consume flag it sets tells the following recover call
 * whether to skip input; both are reset after each error. Every constructor first runs a one-time
 * static pass that shares identical rows of ApexLexer.DFA23_transition.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.base.Stopwatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedNotSetException;
import org.antlr.runtime.MismatchedRangeException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public abstract class BaseApexLexer extends Lexer implements ErrorLogger,
        TokenSourceDecorator {
    private static final java.util.logging.Logger LOGGER = Logger
            .getLogger(BaseApexLexer.class.getName());

    /**
     * Guards INITIALIZED and the one-time in-place rewrite of the shared transition table across
     * threads.
     */
    private static final ReentrantReadWriteLock INIT_LOCK = new ReentrantReadWriteLock();

    private static boolean INITIALIZED = false;

    /**
     * Filled by the reporting methods instead of throwing; the getters hand back these same lists,
     * so callers also see errors added later.
     */
    private final List<ParseException> parseErrors;
    private final List<InternalException> internalErrors;
    /**
     * Selects which date or time error displayRecognitionError reports; put back to OTHER after
     * each reported error.
     */
    Lexing lexing = Lexing.OTHER;

    BaseApexLexer() {
        // Runs on every construction, but the dedupe pass inside init happens only once per loaded
        // class.
        init();
        parseErrors = new ArrayList<>();
        internalErrors = new ArrayList<>();
    }

    BaseApexLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
        init();
        parseErrors = new ArrayList<>();
        internalErrors = new ArrayList<>();
    }

    private static void init() {
        // Double-checked locking: once initialized, callers only take and release the read lock.
        INIT_LOCK.readLock().lock();

        try {
            if (!INITIALIZED) {
                // A ReentrantReadWriteLock cannot upgrade a held read lock to a write lock, so the
                // read lock is dropped first; the second check is needed because another thread
                // may finish initializing in that gap.
                INIT_LOCK.readLock().unlock();
                INIT_LOCK.writeLock().lock();

                try {
                    if (!INITIALIZED) {
                        dedupe("DFA23_transition", ApexLexer.DFA23_transition);
                        INITIALIZED = true;
                    }
                } finally {
                    // Downgrades to a read lock before releasing the write lock so the outer
                    // finally's read unlock stays balanced.
                    INIT_LOCK.readLock().lock();
                    INIT_LOCK.writeLock().unlock();
                }
            }
        } finally {
            INIT_LOCK.readLock().unlock();
        }
    }

    /**
     * Compares every pair of rows and, when two distinct arrays hold equal contents, points the
     * later slot at the earlier array so both share one copy; the table is changed in place. For
     * rows A, B, C where C equals A, C's slot is set to A and removedShorts grows by A's length.
     */
    private static void dedupe(final String name, short[][] s) {
        Stopwatch timer = Stopwatch.createStarted();
        int removedShorts = 0;
        int totalShorts = 0;

        for (int i = 0; i < s.length; i++) {
            int shortsInDisArray = s[i].length;
            totalShorts += shortsInDisArray;
            for (int j = i + 1; j < s.length; j++) {
                if (s[i] != s[j]) {
                    if (Arrays.equals(s[i], s[j])) {
                        removedShorts += shortsInDisArray;
                        s[j] = s[i];
                    }
                }
            }
        }
        timer.stop();
        LOGGER.info("Deduped array ApexLexer." + name + ". Found " + totalShorts
                + " shorts which is " + megs(totalShorts)
                + "MB not including array overhead. Removed " + removedShorts
                + " shorts which is " + megs(removedShorts)
                + "MB not counting array overhead. Took "
                + timer.elapsed(TimeUnit.MILLISECONDS) + " ms.");
    }

    private static int megs(int shorts) {
        // Two bytes per short, then whole megabytes by integer division, so 1,048,576 shorts gives
        // 2 and anything under 524,288 gives 0.
        return shorts * 2 / 1024 / 1024;
    }

    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    @Override
    public void displayRecognitionError(String[] tokenNames,
            RecognitionException x) {
        RecognitionException exception;

        // In a date, time or datetime mode the ANTLR exception is discarded and replaced by a
        // custom one built from the text matched so far.
        switch (lexing) {
        case TIME:
            exception = invalidTimeException(getText());
            break;
        case DATE_TIME:
            exception = invalidDateTimeException(getText());
            break;
        case DATE:
            exception = invalidDateException(getText());
            break;
        case OTHER:
            exception = x;
            break;
        default:
            throw new IllegalArgumentException("lexing type not defined");
        }
        lexing = Lexing.OTHER;
        // consume is read by the recover call that follows; a custom error turns it off so no
        // input is skipped for it.
        consume = true;

        if (exception instanceof CustomRecognitionException) {
            CustomRecognitionException customException = (CustomRecognitionException) exception;
            reportUserError(customException.getError(), customException);
            consume = false;
        } else if (exception != null) {
            // An uncategorized ANTLR exception is recorded twice: as an internal error with the
            // surrounding source text, and as a user-facing lexical error below.
            reportInternalUncategorizedSyntaxError(exception, tokenNames);
            int tokenLen = 0;
            if (exception.token != null) {
                tokenLen = exception.token.getText().length();
            }

            // The end adds the token text length to the error's char index, so with no token the
            // span is empty, e.g. index 10 gives 10..10; the column moves from ANTLR's 0-based
            // position to 1-based.
            Location loc = Locations.loc(exception.index, exception.index
                    + tokenLen, exception.line,
                    exception.charPositionInLine + 1);
            String found = getCharInfoForError(exception.c);
            if (exception instanceof NoViableAltException) {
                reportSyntaxError(LexicalError._UnrecognizedSymbol(loc, found), exception);
            } else if (exception instanceof MismatchedTokenException) {
                MismatchedTokenException mismatchedToken = (MismatchedTokenException) exception;
                String expected = getCharInfoForError(mismatchedToken.expecting);
                reportSyntaxError(LexicalError._UnexpectedSymbol(loc, found, expected),
                        exception);
            } else if (exception instanceof MismatchedNotSetException) {
                MismatchedNotSetException mismatchedNotSet = (MismatchedNotSetException) exception;
                Set<String> unexpected = getCharInfoForError(mismatchedNotSet.expecting);
                reportSyntaxError(LexicalError._SymbolInUnexpectedSet(loc, found,
                        unexpected), exception);
            } else if (exception instanceof MismatchedSetException) {
                MismatchedSetException mismatchedSet = (MismatchedSetException) exception;
                Set<String> expected = getCharInfoForError(mismatchedSet.expecting);
                reportSyntaxError(
                        LexicalError._SymbolNotInExpectedSet(loc, found, expected), exception);
            } else if (exception instanceof MismatchedRangeException) {
                MismatchedRangeException mismatchedRange = (MismatchedRangeException) exception;
                String begin = getCharInfoForError(mismatchedRange.a);
                String end = getCharInfoForError(mismatchedRange.b);
                reportSyntaxError(LexicalError._SymbolNotInRange(loc, found, begin, end),
                        exception);
            } else {
                // Any other RecognitionException falls back to ANTLR's own message text.
                String message = this.getErrorMessage(exception, tokenNames);
                reportSyntaxError(LexicalError._UnexpectedLexicalError(loc, message),
                        exception);
            }
        }
    }

    private void reportUserError(UserError error, RecognitionException x) {
        parseErrors.add(ParseException.create(error, x));
    }

    private void reportSyntaxError(LexicalError error, RecognitionException x) {
        reportUserError(UserError._Lexical(error), x);
    }

    private void reportInternalUncategorizedSyntaxError(
            RecognitionException ex, String[] tokenNames) {
        String message = this.getErrorMessage(ex, tokenNames);
        String context = context();
        String shortMessage = "UnexpectedSyntaxError which was not categorized properly.";
        String detailedMessage = context + ". Message was \"" + message + "\".";
        this.internalErrors
                .add(InternalException
                        .create(
                                shortMessage,
                                detailedMessage, ex));
    }

    /**
     * Returns the source text from the current token start to the current char index, both clamped
     * into the input, or an empty string when the input is null or empty; a token start of -1
     * becomes 0.
     */
    private String context() {
        int size;
        if (this.input != null) {
            size = this.input.size();
        } else {
            size = 0;
        }

        if (size > 0) {
            int start = Math.min(size - 1, Math.max(0,
                    state.tokenStartCharIndex));
            int targetEnd = getCharIndex();
            int end = Math.min(targetEnd, size - 1);
            return this.input.substring(start, end);
        } else
            return "";
    }

    /**
     * Gives, in ascending code order, the printable form of every char whose bit is set; a null
     * set yields an empty set.
     */
    Set<String> getCharInfoForError(final BitSet s) {
        Set<String> results = new LinkedHashSet<>();

        if (s == null) {
            return results;
        }
        int possibleSize = s.numBits();

        for (int i = 0; i < possibleSize; i++) {
            if (s.member(i)) {
                results.add(getCharInfoForError(i));
            }
        }

        return results;
    }

    /**
     * Escapes EOF and the common control chars so they read clearly in messages; any other value
     * is cast to a single char.
     */
    String getCharInfoForError(final int c) {
        final String s;

        switch (c) {
        case CharStream.EOF:
            s = "<EOF>";
            break;
        case '\b':
            s = "\\b";
            break;
        case '\t':
            s = "\\t";
            break;
        case '\n':
            s = "\\n";
            break;
        case '\f':
            s = "\\f";
            break;
        case '\r':
            s = "\\r";
            break;
        default:
            s = String.valueOf((char) c);
        }

        return s;
    }

    /**
     * Spans from the current token's start to the current char index with a 1-based column; if
     * building it throws NullPointerException the result is Locations.NONE.
     */
    Location createCurrentLoc() {
        try {
            return Locations.loc(state.tokenStartCharIndex, getCharIndex(),
                    state.tokenStartLine,
                    state.tokenStartCharPositionInLine + 1);
        } catch (NullPointerException e) {
            return Locations.NONE;
        }
    }

    /**
     * The throw helpers wrap a LexicalError at the current location in a
     * CustomRecognitionException, which displayRecognitionError reports as it is, leaving recover
     * to skip nothing.
     */
    private void throwCustomRecognitionException(LexicalError error)
            throws RecognitionException {
        throw new CustomRecognitionException(UserError._Lexical(error));
    }

    void throwUnterminatedString(String quote) throws RecognitionException {
        throwCustomRecognitionException(LexicalError._UnterminatedString(createCurrentLoc(),
                quote));
    }

    void throwUnterminatedComment(String closeComment)
            throws RecognitionException {
        throwCustomRecognitionException(LexicalError._UnterminatedComment(
                createCurrentLoc(), closeComment));
    }

    void throwInvalidIdentifier(String identifier) throws RecognitionException {
        throwCustomRecognitionException(LexicalError._InvalidIdentifier(createCurrentLoc(),
                identifier));
    }

    /**
     * A one-char symbol becomes InvalidSymbol; a longer one also records an internal error and is
     * reported as UnrecognizedSymbol with the whole text. Both branches throw.
     */
    void throwInvalidSymbol(String symbol) throws RecognitionException {
        if (symbol.length() == 1) {
            throwCustomRecognitionException(LexicalError._InvalidSymbol(createCurrentLoc(),
                    symbol.charAt(0)));
        } else {
            this.internalErrors.add(InternalException
                    .create("Got an invalid symbol that was not 1 character",
                            "symbol was '" + symbol + "'"));
            throwCustomRecognitionException(LexicalError._UnrecognizedSymbol(
                    createCurrentLoc(), symbol));
        }
    }

    /**
     * Same split as throwInvalidSymbol, for control chars.
     */
    void throwInvalidControlChar(String symbol) throws RecognitionException {
        if (symbol.length() == 1) {
            throwCustomRecognitionException(LexicalError._InvalidControlChar(
                    createCurrentLoc(), symbol.charAt(0)));
        } else {
            this.internalErrors
                    .add(InternalException.create(
                            "Got an invalid control char that was not 1 character",
                            "symbol was '" + symbol + "'"));
            throwCustomRecognitionException(LexicalError._UnrecognizedSymbol(
                    createCurrentLoc(), symbol));
        }
    }

    DateTimeToken createDateTime() throws CustomRecognitionException {
        // getCharIndex points at the next unread char, so subtracting one passes the index of the
        // last consumed char.
        return DateTimeToken.create(this, input, state, getCharIndex() - 1);
    }

    private CustomRecognitionException invalidTimeException(String time) {
        // Only built here, not thrown; displayRecognitionError uses it in TIME mode with the
        // matched text.
        LexicalError error = LexicalError._InvalidTime(createCurrentLoc(), time);
        return new CustomRecognitionException(UserError._Lexical(error));
    }

    private CustomRecognitionException invalidDateTimeException(String dateTime) {
        LexicalError error = LexicalError._InvalidDateTime(createCurrentLoc(), dateTime);
        return new CustomRecognitionException(UserError._Lexical(error));
    }

    private CustomRecognitionException invalidDateException(String date) {
        LexicalError error = LexicalError._InvalidDate(createCurrentLoc(), date);
        return new CustomRecognitionException(UserError._Lexical(error));
    }

    /**
     * Only skips input for plain errors that were not already handled as a
     * custom lexical error; date and time errors skip nothing.
     */
    @Override
    public void recover(RecognitionException re) {
        switch (lexing) {
        case TIME:
            break;
        case DATE_TIME:
            break;
        case DATE:
            break;
        case OTHER:
            if (consume && !(re instanceof CustomRecognitionException)) {
                super.recover(re);
            }
            break;
        default:
            throw new IllegalArgumentException("lexing type not defined");
        }
        // Reset so a later error does not inherit this one's skip decision.
        consume = true;
    }

    static enum Lexing {
        TIME,
        DATE,
        DATE_TIME,
        OTHER
    }

    /**
     * Determine whether c indicates an ASCII digit character (0..9)
     */
    protected static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Set false only by displayRecognitionError after a custom error, and set back to true by
     * recover.
     */
    private boolean consume = true;

    /**
     * Consumes a multiline string body up to but not including the closing three single quotes, or
     * to EOF without any error. A backslash pair (\\ or \') is matched as a unit, so in a\'''' the
     * escaped quote is consumed and the three quotes after it end the body.
     */
    protected void matchMultilineStringBody() throws RecognitionException {
        while (!(input.LA(1) == '\'' && input.LA(2) == '\'' && input.LA(3) == '\'')
                && input.LA(1) != CharStream.EOF) {
            if (input.LA(1) == '\\' && input.LA(2) == '\\') {
                match("\\\\");
            } else if (input.LA(1) == '\\' && input.LA(2) == '\'') {
                match("\\\'");
            } else {
                matchAny();
            }
        }
    }
}
