package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;

import org.antlr.runtime.RecognitionException;

/**
 * Runs one entry rule of the grammar. Rules recover from their own errors; an exception that still
 * escapes is reported like any other, and the unit is then null.
 */
interface ParserWorker {
    /**
     * Implementations only call the entry rule. parse() handles the exception.
     */
    CompilationUnit parseRule(ApexParser parser) throws RecognitionException;

    default CompilationUnit parse(ApexParser parser) {
        try {
            return parseRule(parser);
        } catch (RecognitionException x) {
            parser.reportError(x);
            // Returns null rather than rethrowing, so the caller still gets the errors collected
            // so far.
            return null;
        }
    }
}
