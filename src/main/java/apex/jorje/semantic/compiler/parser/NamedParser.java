package apex.jorje.semantic.compiler.parser;

/**
 * Parses a class, interface, enum or trigger.
 */
final class NamedParser {
    private NamedParser() {
    }

    static ParserWorker get() {
        // Uses the compilationUnit entry rule. ParserWorker.parse turns a thrown
        // RecognitionException into a null unit.
        return parser -> parser.compilationUnit();
    }
}
