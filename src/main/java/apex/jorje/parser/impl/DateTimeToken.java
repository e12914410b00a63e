/*
 * Creates a CommonToken for date, time and datetime literals and parses its text into a java.time
 * Temporal when the token is built. create chooses the literal kind from lexer.lexing and takes
 * the source text from the lexer's token start through tokenEndCharIndex. It then constructs the
 * token, whose constructor applies the parser listed in TYPE_TO_FORMAT. A DateTimeException from
 * that parse becomes a CustomRecognitionException carrying the matching lexical error at the
 * lexer's current location.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.datetimes.DateTimeFormats;

import com.google.common.collect.ImmutableMap;

import java.time.DateTimeException;
import java.time.temporal.Temporal;
import java.util.Map;
import java.util.function.Function;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;

public class DateTimeToken extends CommonToken {
    /**
     * Keyed by the three literal token types. The constructor looks its parser up by type, so only
     * DATE_LITERAL, TIME_LITERAL and DATETIME_LITERAL can be built.
     */
    static final Map<Integer, Function<String, Temporal>> TYPE_TO_FORMAT;

    private static final long serialVersionUID = 4308356384614685354L;

    static {
        TYPE_TO_FORMAT = ImmutableMap.<Integer, Function<String, Temporal>>builder()
                .put(ApexLexer.DATE_LITERAL, DateTimeFormats::fromDate)
                .put(ApexLexer.TIME_LITERAL, DateTimeFormats::fromTime)
                .put(ApexLexer.DATETIME_LITERAL, DateTimeFormats::fromDateTime)
                .build();
    }

    private final Temporal temporal;

    private DateTimeToken(
            CharStream input,
            int type,
            RecognizerSharedState state,
            int tokenEndCharIndex,
            String tokenInput) {
        // The token starts where the lexer's current token began, not at the passed end index.
        super(input, type, Token.DEFAULT_CHANNEL, state.tokenStartCharIndex, tokenEndCharIndex);

        // Line and column are taken from where the lexer began this token, so locations point at
        // the literal's first character.
        setLine(state.tokenStartLine);
        setCharPositionInLine(state.tokenStartCharPositionInLine);

        // Parsing runs in the constructor, so an invalid literal fails before any token exists.
        // The DateTimeException reaches create.
        temporal = TYPE_TO_FORMAT.get(type).apply(tokenInput);
    }

    public static DateTimeToken create(BaseApexLexer lexer, CharStream input, RecognizerSharedState state, int tokenEndCharIndex) throws CustomRecognitionException {
        final String tokenInput = input.substring(state.tokenStartCharIndex, tokenEndCharIndex);

        // Each case wraps the same parse failure in the lexical error for its own kind, for
        // example InvalidDate for a malformed date. Any other lexing mode throws
        // IllegalArgumentException.
        switch (lexer.lexing) {
            case DATE:
                try {
                    return new DateTimeToken(input, ApexLexer.DATE_LITERAL, state, tokenEndCharIndex, tokenInput);
                } catch (DateTimeException x) {
                    throw new CustomRecognitionException(UserError._Lexical(LexicalError._InvalidDate(lexer.createCurrentLoc(), tokenInput)));
                }
            case DATE_TIME:
                try {
                    return new DateTimeToken(input, ApexLexer.DATETIME_LITERAL, state, tokenEndCharIndex, tokenInput);
                } catch (DateTimeException x) {
                    throw new CustomRecognitionException(UserError._Lexical(LexicalError._InvalidDateTime(lexer.createCurrentLoc(), tokenInput)));
                }
            case TIME:
                try {
                    return new DateTimeToken(input, ApexLexer.TIME_LITERAL, state, tokenEndCharIndex, tokenInput);
                } catch (DateTimeException x) {
                    throw new CustomRecognitionException(UserError._Lexical(LexicalError._InvalidTime(lexer.createCurrentLoc(), tokenInput)));
                }
            default:
                throw new IllegalArgumentException("Invalid type.");
        }
    }

    Temporal getTemporal() {
        return temporal;
    }
}
