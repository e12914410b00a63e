package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.NavigableMap;

/**
 * The result of one parse: the unit (null if parsing gave up), the lexical and syntax errors, and
 * the comments when they were collected.
 */
public final class ParserOutput {
    private final List<ParseException> parseErrors;
    private final NavigableMap<Integer, HiddenToken> hiddenTokenMap;
    private final CompilationUnit unit;

    /**
     * Private, so instances come only from createFromAntlr.
     */
    private ParserOutput(
            List<ParseException> parseErrors,
            NavigableMap<Integer, HiddenToken> hiddenTokenMap,
            CompilationUnit unit) {
        this.parseErrors = parseErrors;
        this.hiddenTokenMap = hiddenTokenMap;
        this.unit = unit;
    }

    /**
     * Lexical errors come before syntax errors, since a bad token usually causes the syntax error
     * after it.
     */
    public static ParserOutput createFromAntlr(
            ApexParser parser,
            ApexLexer lexer,
            CompilationUnit unit,
            NavigableMap<Integer, HiddenToken> hiddenTokenMap) {
        // The error list is immutable, so callers cannot add errors to a finished parse. Read it
        // only after the rule has run; errors reported later are not in it.
        List<ParseException> errors = ImmutableList.<ParseException>builder()
                .addAll(lexer.getParseErrors())
                .addAll(parser.getParseErrors())
                .build();
        return new ParserOutput(errors, hiddenTokenMap, unit);
    }

    /**
     * Lexical errors first, then syntax errors, each in the order they were reported.
     */
    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return hiddenTokenMap;
    }

    public CompilationUnit getUnit() {
        return unit;
    }
}
