package apex.jorje.parser.impl;

import apex.jorje.data.Location;

/**
 * A token the parser skips but a tool may want, such as a comment.
 */
public interface HiddenToken {
    String getValue();

    Location getLocation();

    <T> T accept(Visitor<T> visitor);

    /**
     * One method per hidden token kind; a new kind needs a method here.
     */
    interface Visitor<T> {
        T visit(HiddenTokens.BlockComment token);

        T visit(HiddenTokens.InlineComment token);
    }
}
