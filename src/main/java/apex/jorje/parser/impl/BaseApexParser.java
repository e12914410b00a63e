/*
 * Provides an abstract ANTLR 3 parser base with shared helpers. It turns tokens into Identifier
 * and Location values, converts numeric literal text into Integer, Long, Double or BigDecimal
 * values, and checks contextual keywords. Errors are collected instead of thrown.
 * displayRecognitionError maps each ANTLR exception kind to a located SyntaxError and appends it
 * to parseErrors. The check helpers instead throw CustomRecognitionException, whose ready-made
 * UserError is later reported unchanged. Locations come from CommonToken character offsets; any
 * other token records an internal error and yields -1. A static table, filled by the first
 * constructed instance, gives punctuation token types readable symbols for messages.
 */
package apex.jorje.parser.impl;

import apex.common.base.MoreStrings;
import apex.common.base.WeakStringInterner;
import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.UpdateStatsOption;
import apex.jorje.services.Version;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.MismatchedTreeNodeException;
import org.antlr.runtime.MissingTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.UnwantedTokenException;

public abstract class BaseApexParser extends Parser implements ErrorLogger {
    /**
     * Lower-case words that isValidUsing accepts. The check is case-insensitive because
     * isValidUsing lowercases the identifier before the lookup.
     */
    private static final Set<String> VALID_AMBIGUOUS_USING = ImmutableSet.of("scope", "lookup");

    /**
     * Indexed by token type and shared by all instances. It holds the base token names, with
     * punctuation and operators replaced by their literal symbols, so that messages show ";"
     * rather than a token name.
     */
    private static String[] PARAPHRASE_TOKEN_NAMES;

    /**
     * User-facing errors in the order they were reported. getParseErrors returns this same list,
     * so callers also see errors added later.
     */
    private final List<ParseException> parseErrors = new ArrayList<>();
    /**
     * Collects errors about tokens that carry no character offsets. getStartIndex and getEndIndex
     * add to it when they fall back to -1.
     */
    private final List<InternalException> internalErrors = new ArrayList<>();
    /**
     * Defaults to Version.CURRENT. createDecimal reads it to choose between decimal and double
     * literals.
     */
    private Version version = Version.CURRENT;
    private boolean isNewSoqlParserEnabled;

    public BaseApexParser(final TokenStream tokens, final RecognizerSharedState state) {
        super(tokens, state);
        // The table is filled only on the first construction and reused afterwards. It is built
        // here, in an instance, because getTokenNames is an instance method of the concrete
        // parser.
        if (PARAPHRASE_TOKEN_NAMES == null) {
            PARAPHRASE_TOKEN_NAMES = createParaphrase();
        }
    }

    /**
     * Pairs the token a rule matched with the value built from it. getToken and getValue can then
     * recover either part, even when the pair is null.
     */
    static <T> TokenPair<T> tokenPair(final Token token, final T value) {
        return new TokenPair<>(token, value);
    }

    /**
     * Copies getTokenNames and then overwrites the punctuation entries. The array returned by
     * getTokenNames itself is left unchanged.
     */
    private synchronized String[] createParaphrase() {
        final String[] tokenNames = getTokenNames();
        // Passing tokenNames.getClass() keeps the copy typed as String[], so entries can be
        // assigned by token type.
        final String[] paraphrase = Arrays
                .copyOf(tokenNames, tokenNames.length, tokenNames.getClass());

        // Each entry is indexed by an ApexParser token constant. SLASH and DIVIDE both map to "/",
        // and NOT_EQUALS_ALT shows "<>".
        paraphrase[ApexParser.LESS_THAN] = "<";
        paraphrase[ApexParser.GREATER_THAN] = ">";
        paraphrase[ApexParser.MAP_ARROW] = "=>";
        paraphrase[ApexParser.BITWISE_AND] = "&";
        paraphrase[ApexParser.BITWISE_OR] = "|";
        paraphrase[ApexParser.AND_EQUALS] = "&=";
        paraphrase[ApexParser.OR_EQUALS] = "|=";
        paraphrase[ApexParser.LOGICAL_AND] = "&&";
        paraphrase[ApexParser.LOGICAL_OR] = "||";
        paraphrase[ApexParser.LOGICAL_NOT] = "!";
        paraphrase[ApexParser.BITWISE_XOR] = "^";
        paraphrase[ApexParser.EQUALS] = "=";
        paraphrase[ApexParser.DOUBLE_EQUALS] = "==";
        paraphrase[ApexParser.NOT_EQUALS] = "!=";
        paraphrase[ApexParser.NOT_EQUALS_ALT] = "<>";
        paraphrase[ApexParser.TRIPLE_EQUALS] = "===";
        paraphrase[ApexParser.NOT_TRIPLE_EQUALS] = "!==";
        paraphrase[ApexParser.QUESTION] = "?";
        paraphrase[ApexParser.COMMA] = ",";
        paraphrase[ApexParser.DOT] = ".";
        paraphrase[ApexParser.SLASH] = "/";
        paraphrase[ApexParser.LPAREN] = "(";
        paraphrase[ApexParser.RPAREN] = ")";
        paraphrase[ApexParser.SEMICOLON] = ";";
        paraphrase[ApexParser.COLON] = ":";
        paraphrase[ApexParser.LSQUARE] = "[";
        paraphrase[ApexParser.RSQUARE] = "]";
        paraphrase[ApexParser.LCURLY] = "{";
        paraphrase[ApexParser.RCURLY] = "}";
        paraphrase[ApexParser.AT] = "@";
        paraphrase[ApexParser.TILDE] = "~";
        paraphrase[ApexParser.PLUS] = "+";
        paraphrase[ApexParser.PLUS_EQUALS] = "+=";
        paraphrase[ApexParser.TIMES] = "*";
        paraphrase[ApexParser.TIMES_EQUALS] = "*=";
        paraphrase[ApexParser.DIVIDE] = "/";
        paraphrase[ApexParser.DIVIDE_EQUALS] = "/=";
        paraphrase[ApexParser.MINUS] = "-";
        paraphrase[ApexParser.MINUS_EQUALS] = "-=";
        paraphrase[ApexParser.PLUS_PLUS] = "++";
        paraphrase[ApexParser.MINUS_MINUS] = "--";

        return paraphrase;
    }

    /**
     * Builds a single-token identifier located at that token. A null token text becomes "" before
     * interning, so the identifier's value is never null here.
     */
    Identifier getIdentifier(Token token) {
        return Identifiers.newIdentifier(
                tokenLoc(token),
                WeakStringInterner.get().intern(MoreObjects.firstNonNull(token.getText(), "")));
    }

    /**
     * A null pair means the rule produced nothing. The next lookahead token input.LT(1) is used
     * instead, so a location can still be computed.
     */
    Token getToken(final TokenPair<?> pair) {
        return pair == null ? input.LT(1) : pair.token;
    }

    protected <T> T getValue(final TokenPair<T> pair) {
        return pair == null ? null : pair.value;
    }

    @Override
    public List<ParseException> getParseErrors() {
        return this.parseErrors;
    }

    @Override
    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    Location tokenLoc(final Token token) {
        return tokenLoc(token, token);
    }

    /**
     * Without an expression, the location is just the end token. Otherwise Locations.from joins
     * the expression's location with the end token's, so the result runs from the expression
     * through that token.
     */
    Location tokenLoc(final Expr expr, final Token endToken) {
        return expr == null ? tokenLoc(endToken) : Locations.from(Locations.from(expr), tokenLoc(endToken));
    }

    /**
     * Rebuilds source text from start through stop, inclusive, by reading the token stream by
     * index. Tokens are joined with no separator, and string literal text is wrapped in single
     * quotes. Reading stops at EOF even if stop lies beyond it. A null start or stop throws
     * IllegalArgumentException.
     */
    String toString(final Token start, final Token stop) {
        final StringBuilder buf;
        int i;
        Token t;

        if (start == null || stop == null) {
            throw new IllegalArgumentException("Start/stop was null.");
        }

        buf = new StringBuilder();
        for (i = start.getTokenIndex(); i <= stop.getTokenIndex(); i++) {
            t = input.get(i);
            if (t.getType() == Token.EOF) {
                break;
            } else if (t.getType() == ApexParser.STRING_LITERAL) {
                buf.append("'").append(t.getText()).append("'");
            } else {
                buf.append(t.getText());
            }
        }
        return buf.toString();
    }

    /**
     * The row comes straight from the start token. The column is converted from ANTLR's 0-based
     * position to 1-based. The end offset is the end token's inclusive stop index plus one, which
     * makes it exclusive. Example: "foo" at offsets 10..12, position 4 gives start 10, end 13,
     * column 5. A non-CommonToken gives -1 as start, or 0 as end.
     */
    public Location tokenLoc(final Token startToken, final Token endToken) {
        final int startRow;
        final int startColumn;
        final int startIndex;
        final int endIndex;

        startRow = startToken.getLine();
        startColumn = startToken.getCharPositionInLine() + 1;
        startIndex = getStartIndex(startToken);
        endIndex = getEndIndex(endToken) + 1;

        return Locations.loc(startIndex, endIndex, startRow, startColumn);
    }

    /**
     * Only CommonToken carries character offsets. For any other token this records an
     * InternalException and returns -1, so parsing continues with an unusable offset instead of
     * failing.
     */
    private int getStartIndex(final Token startToken) {
        if (startToken instanceof CommonToken) {
            return ((CommonToken) startToken).getStartIndex();
        }

        final String message = "Non CommonToken " + getTokenName(startToken.getType()) + " with content '" + startToken.getText() + "' on channel " + startToken.getChannel();
        internalErrors.add(InternalException.create("unrecognized token on hidden channel", message));
        return -1;
    }

    /**
     * Mirrors getStartIndex but reads the inclusive stop offset. The same -1 fallback applies, and
     * the same internal error is recorded.
     */
    private int getEndIndex(final Token endToken) {
        if (endToken instanceof CommonToken) {
            return ((CommonToken) endToken).getStopIndex();
        }

        final String message = "Non CommonToken " + getTokenName(endToken.getType()) + " with content '" + endToken.getText() + "' on channel " + endToken.getChannel();
        internalErrors.add(InternalException.create("unrecognized token on hidden channel", message));
        return -1;
    }

    /**
     * EOF (-1) cannot index the table, so it gets its own name.
     */
    private String getTokenName(final int tokenType) {
        return tokenType == Token.EOF ? "<EOF>" : PARAPHRASE_TOKEN_NAMES[tokenType];
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException exception) {
        String expectedToken;
        String input;
        String message;
        String text;
        Location loc;

        // Helpers throw CustomRecognitionException with an already-located UserError. That error
        // is reported as is, with no location computed here.
        if (exception instanceof CustomRecognitionException) {
            final CustomRecognitionException ex = ((CustomRecognitionException) exception);
            reportUserError(ex.getError(), ex);
        } else {
            text = exception.token.getType() == Token.EOF ? "" : Strings.nullToEmpty(exception.token.getText());
            // The location spans the offending token's text from its start offset; a null text
            // or the end of input gives a zero-width span.
            final int start = getStartIndex(exception.token);
            loc = Locations.loc(start, start + text.length(), exception.line, exception.charPositionInLine + 1);

            // UnwantedTokenException and MissingTokenException extend MismatchedTokenException in
            // ANTLR 3. They must be tested before it, or they would be reported as plain
            // mismatches.
            if (exception instanceof UnwantedTokenException) {
                expectedToken = getTokenName(((UnwantedTokenException) exception).expecting);
                input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._UnmatchedSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof MissingTokenException) {
                expectedToken = getTokenName(((MissingTokenException) exception).expecting);
                input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._MissingSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof MismatchedTokenException) {
                expectedToken = getTokenName(((MismatchedTokenException) exception).expecting);
                input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._MismatchedSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof MismatchedTreeNodeException) {
                expectedToken = getTokenName(((MismatchedTreeNodeException) exception).expecting);
                // A tree-node mismatch has no offending token to display, so the node's string
                // form is reported as the input.
                input = String.valueOf(((MismatchedTreeNodeException) exception).node);
                reportSyntaxError(SyntaxError._MismatchedSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof NoViableAltException) {
                input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._UnexpectedToken(loc, input), exception);
            } else if (exception instanceof EarlyExitException) {
                input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._UnexpectedToken(loc, input), exception);
            } else {
                // Any other exception kind falls back to ANTLR's own message, built with the
                // paraphrased token names.
                message = getErrorMessage(exception, PARAPHRASE_TOKEN_NAMES);
                reportSyntaxError(SyntaxError._UnexpectedSyntaxError(loc, message), exception);
            }
        }
    }

    /**
     * Splits a dotted name into parts, giving each part the location of its own slice of the
     * original text. The offset grows by length + 1 to step over each dot. Example: "a.bc" at
     * start 20, column 5 gives "a" at 20..21, column 5, and "bc" at 22..24, column 7. All parts
     * keep the original line. Empty parts, as in "a..b", are kept.
     */
    List<Identifier> parseIdentifier(Identifier identifier) {
        if (identifier == null || identifier.getValue() == null) {
            return null;
        }

        final List<String> split = Splitter.on(".").splitToList(identifier.getValue());
        final List<Identifier> identifiers = new ArrayList<>(split.size());
        final Location bigLoc = identifier.getLoc();

        for (int i = 0, offset = 0; i < split.size(); i++) {
            final String value = split.get(i);
            final int length = value.length();
            final Location loc = Locations.loc(
                    bigLoc.getStartIndex() + offset,
                    bigLoc.getStartIndex() + offset + length,
                    bigLoc.getLine(),
                    bigLoc.getColumn() + offset);

            identifiers.add(Identifiers.newIdentifier(loc, WeakStringInterner.get().intern(value)));

            offset += length + 1;
        }

        return identifiers;
    }

    /**
     * Rejects a dotted name by reporting an unexpected '.' at the whole identifier's location. A
     * null identifier, or one with a null value, is returned unchanged.
     */
    Identifier validateSingleIdentifier(Identifier identifier) throws CustomRecognitionException {
        if (identifier == null || identifier.getValue() == null) {
            return identifier;
        } else if (identifier.getValue().indexOf('.') > -1) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(identifier.getLoc(), "'.'")));
        } else {
            return identifier;
        }
    }

    /**
     * Accepts only the word "inherited", in any letter case. Any other word is reported as an
     * unexpected token, and null passes through.
     */
    Identifier validateInheritedIdentifier(Identifier identifier) throws CustomRecognitionException {
        if (identifier == null || MoreStrings.equalsIgnoreCase(identifier.getValue(), "inherited")) {
            return identifier;
        } else {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(identifier.getLoc(), identifier.getValue())));
        }
    }

    /**
     * Accepts "user" or "system", in any letter case. A null identifier becomes Optional.empty();
     * any other word is reported as an unexpected token.
     */
    Optional<Identifier> validateDmlRunAsIdentifier(Identifier identifier) throws CustomRecognitionException {
        if (identifier == null || MoreStrings.equalsIgnoreCase(identifier.getValue(), "user") ||  MoreStrings.equalsIgnoreCase(identifier.getValue(), "system")) {
            return Optional.ofNullable(identifier);
        } else {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(identifier.getLoc(), identifier.getValue())));
        }
    }

    /**
     * Folds the dotted parts from left to right, each FieldIdentifier wrapping the previous one as
     * its prefix. Example: "a.b.c" becomes FI(FI(FI(empty, a), b), c), and the last part is
     * returned.
     */
    FieldIdentifier parseFieldIdentifier(Identifier identifier) {
        final List<Identifier> identifiers = parseIdentifier(identifier);
        if (identifiers == null || identifiers.isEmpty()) {
            return null;
        }
        FieldIdentifier field = null;

        for (int i = 0; i < identifiers.size(); i++) {
            field = FieldIdentifier._FieldIdentifier(Optional.ofNullable(field), identifiers.get(i));
        }

        return field;
    }

    /**
     * Turns a NumberFormatException into a syntax error at the token's location. Example:
     * "3000000000" exceeds the int range and is reported as IllegalIntegerLiteral.
     */
    Integer parseInteger(final Token t) throws CustomRecognitionException {
        try {
            return parseInteger(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalIntegerLiteral(tokenLoc(t))));
        }
    }

    public static Integer parseInteger(String stringValue) {
        return Integer.valueOf(stringValue);
    }

    Long parseLong(final Token t) throws CustomRecognitionException {
        try {
            return parseLong(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalLongLiteral(tokenLoc(t))));
        }
    }

    /**
     * Drops the final character before parsing, so "12L" parses as 12.
     */
    public static Long parseLong(String stringValue) {
        return Long.valueOf(stringValue.substring(0, stringValue.length() - 1));
    }

    Double parseDouble(final Token t) throws CustomRecognitionException {
        try {
            return parseDouble(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDoubleLiteral(tokenLoc(t))));
        }
    }

    /**
     * Drops the final character before parsing, so "1.5d" parses as 1.5.
     */
    public static Double parseDouble(String stringValue) {
        return Double.valueOf(stringValue.substring(0, stringValue.length() - 1));
    }

    Expr.LiteralExpr createDecimal(final Token t) throws RecognitionException {
        try {
            return createDecimal(getVersion(), tokenLoc(t), t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(tokenLoc(t))));
        }
    }

    /**
     * From Version.V162 onward the literal is a DECIMAL holding a BigDecimal. Earlier versions
     * parse the full text as a DOUBLE. Any NumberFormatException propagates to the caller.
     */
    public static Expr.LiteralExpr createDecimal(final Version version, final Location location, String stringValue) throws NumberFormatException {
        assert version != null;

        if (version.isGreaterThanOrEqual(Version.V162)) {
            return new Expr.LiteralExpr(location, LiteralType.DECIMAL, parseDecimal(stringValue));
        } else {
            return new Expr.LiteralExpr(location, LiteralType.DOUBLE, Double.valueOf(stringValue));
        }
    }

    BigDecimal parseDecimal(final Token t) throws CustomRecognitionException {
        try {
            return parseDecimal(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(tokenLoc(t))));
        }
    }

    /**
     * Text longer than 50 characters, counting sign, digits, point and exponent, is rejected as a
     * NumberFormatException. Token callers then report it as an illegal decimal literal.
     */
    static BigDecimal parseDecimal(String stringValue) throws NumberFormatException {
        if (stringValue.length() > 50) {
            throw new NumberFormatException();
        } else {
            return new BigDecimal(stringValue);
        }
    }

    /**
     * Java type references may not have type arguments. If any are present, an unexpected '<' is
     * reported at the names' location. Class references keep their arguments. typeArguments must
     * be non-null when isJavaRef is true.
     */
    TypeRef parseType(
            final List<Identifier> names,
            final List<TypeRef> typeArguments,
            final boolean isJavaRef) throws CustomRecognitionException {
        if (isJavaRef) {
            if (typeArguments.isEmpty()) {
                return TypeRefs.newJavaTypeRef(names);
            } else {
                throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(Locations.from(names), "'<'")));
            }
        } else {
            return TypeRefs.newClassTypeRef(names, typeArguments);
        }
    }

    /**
     * Accepts "viewstat" or "tracking", in any letter case, and locates the option at the word.
     * Any other word is reported quoted as an unexpected token.
     */
    UpdateStatsOption parseUpdateStatsOption(Identifier name) throws CustomRecognitionException {
        if (MoreStrings.equalsIgnoreCase("viewstat", name.getValue())) {
            return UpdateStatsOption._UpdateViewStat(name.getLoc());
        } else if (MoreStrings.equalsIgnoreCase("tracking", name.getValue())) {
            return UpdateStatsOption._UpdateTracking(name.getLoc());
        } else {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(name.getLoc(), "'" + name.getValue() + "'")));
        }
    }

    /**
     * Requires the words "all" then "rows", in any letter case. The resulting option spans both
     * words. On failure, the error points at the first word that does not match.
     */
    QueryOption parseIncludeDeleted(Identifier all, Identifier rows) throws CustomRecognitionException {
        if (MoreStrings.equalsIgnoreCase("all", all.getValue())) {
            if (MoreStrings.equalsIgnoreCase("rows", rows.getValue())) {
                return QueryOption._IncludeDeleted(Locations.from(all.getLoc(), rows.getLoc()));
            }

            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(rows.getLoc(), "'" + rows.getValue() + "'")));
        }

        throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(all.getLoc(), "'" + all.getValue() + "'")));
    }

    /**
     * Every reported error ends up here, kept with its ANTLR cause.
     */
    private void reportUserError(UserError error, RecognitionException cause) {
        this.parseErrors.add(ParseException.create(error, cause));
    }

    private void reportSyntaxError(SyntaxError error, RecognitionException cause) {
        reportUserError(UserError._Syntax(error), cause);
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public boolean isNewSoqlParserEnabled() {
        return isNewSoqlParserEnabled;
    }

    public void setNewSoqlParserEnabled(boolean newSoqlParserEnabled) {
        isNewSoqlParserEnabled = newSoqlParserEnabled;
    }

    /**
     * A null identifier or value returns false. Otherwise the value is lowercased and looked up,
     * so "Scope" and "LOOKUP" both pass.
     */
    public boolean isValidUsing(Identifier identifier) {
        if (identifier == null || identifier.getValue() == null) {
            return false;
        }
        final String value = identifier.getValue().toLowerCase();

        return VALID_AMBIGUOUS_USING.contains(value);
    }


    /**
     * Holds a matched token together with the value a rule derived from it. Both fields are final
     * and may be null.
     */
    protected static class TokenPair<T> {
        public final Token token;
        public final T value;

        public TokenPair(final Token token, final T value) {
            this.token = token;
            this.value = value;
        }
    }

}
