package apex.jorje.parser.impl;

import com.google.common.collect.ImmutableSortedMap;

import java.util.NavigableMap;

import org.antlr.runtime.TokenSource;

/**
 * A token source that may also collect hidden tokens, keyed by start index.
 */
public interface TokenSourceDecorator extends TokenSource {
    /**
     * A plain token source collects nothing.
     */
    default NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        // Empty and immutable; nothing may be added to it.
        return ImmutableSortedMap.of();
    }
}
