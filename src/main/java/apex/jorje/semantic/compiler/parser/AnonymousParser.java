package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;

import org.antlr.runtime.RecognitionException;

/**
 * Parses an anonymous block: statements and members at top level.
 */
final class AnonymousParser extends ParserWorker {
    private static final AnonymousParser INSTANCE = new AnonymousParser();

    private AnonymousParser() {
    }

    static AnonymousParser get() {
        return INSTANCE;
    }

    @Override
    CompilationUnit parseRule(ApexParser parser) throws RecognitionException {
        return parser.anonymousUnit();
    }
}
