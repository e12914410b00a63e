package apex.jorje.semantic.compiler.parser;

/**
 * Parses an anonymous block: statements and members at top level.
 */
final class AnonymousParser {
    private AnonymousParser() {
    }

    static ParserWorker get() {
        // Uses the anonymousUnit entry rule. ParserWorker.parse turns a thrown
        // RecognitionException into a null unit.
        return parser -> parser.anonymousUnit();
    }
}
