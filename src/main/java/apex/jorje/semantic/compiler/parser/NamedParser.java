package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;

import org.antlr.runtime.RecognitionException;

/**
 * Parses a class, interface, enum or trigger.
 */
final class NamedParser extends ParserWorker {
    private static final NamedParser INSTANCE = new NamedParser();

    private NamedParser() {
    }

    static NamedParser get() {
        return INSTANCE;
    }

    @Override
    CompilationUnit parseRule(ApexParser parser) throws RecognitionException {
        return parser.compilationUnit();
    }
}
