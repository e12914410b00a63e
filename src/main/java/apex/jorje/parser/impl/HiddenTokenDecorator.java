/*
 * Wraps a token source so the parser pulls tokens through nextToken unchanged. Along the way,
 * hidden-channel tokens that the factory turns into comments are copied into a map sorted by start
 * offset. After lexing, getHiddenTokenMap returns that live map, so tools can look up comments by
 * position.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Locations;

import java.util.NavigableMap;
import java.util.TreeMap;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;

/**
 * Passes the lexer's tokens on unchanged and records each comment (BLOCK_COMMENT and INLINE_COMMENT,
 * see HiddenTokenFactory), keyed by its start index.
 */
public class HiddenTokenDecorator implements TokenSourceDecorator {
    private final TokenSource lexer;
    private final NavigableMap<Integer, HiddenToken> hiddenTokens = new TreeMap<>();

    public HiddenTokenDecorator(TokenSource lexer) {
        this.lexer = lexer;
    }

    @Override
    public Token nextToken() {
        final Token token = lexer.nextToken();
        // Only CommonToken exposes start and stop indices, so any other hidden token is passed
        // through without being recorded.
        if (token.getChannel() == Token.HIDDEN_CHANNEL && token instanceof CommonToken) {
            final CommonToken common = (CommonToken) token;
            final int start = common.getStartIndex();
            // ANTLR's stop index is inclusive and its column is zero-based, so both are shifted by
            // one. A comment spanning offsets 10..14 at column 0 is passed as 10, 15 and column 1.
            // A token type the factory returns empty for is simply not stored.
            HiddenTokens.HiddenTokenFactory.createHiddenToken(
                    token.getType(),
                    token.getText(),
                    Locations.loc(start, common.getStopIndex() + 1, token.getLine(),
                            token.getCharPositionInLine() + 1))
                    .ifPresent(hidden -> hiddenTokens.put(start, hidden));
        }
        return token;
    }

    @Override
    public String getSourceName() {
        return lexer.getSourceName();
    }

    @Override
    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return hiddenTokens;
    }
}
