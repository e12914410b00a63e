package apex.jorje.parser.impl;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * Shows the lexer lower-cased characters, so keywords match in any case, while token text is still
 * cut from the source as written.
 */
public final class CaseInsensitiveReaderStream extends ANTLRStringStream {
    private CaseInsensitiveReaderStream(String input) {
        super(input);
    }

    public static CharStream create(String input) {
        return new CaseInsensitiveReaderStream(input);
    }

    @Override
    public int LA(int i) {
        // Past the end LA returns EOF (-1), which lies outside A-Z and passes through unchanged.
        final int c = super.LA(i);
        // ASCII only: Character.toLowerCase maps some other letters (U+0130, U+212A) to i and k
        return c >= 'A' && c <= 'Z' ? c + 32 : c;
    }
}
