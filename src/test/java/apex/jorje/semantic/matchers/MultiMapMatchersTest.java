/*
 * Checks the two multimap matchers against a fixed map in which key 'a' holds 1 and 2 and key 'b'
 * holds 3.
 */
package apex.jorje.semantic.matchers;

import static apex.jorje.semantic.matchers.IsMultiMapContaining.hasMultiEntry;
import static apex.jorje.semantic.matchers.IsMultiMapWithSize.aMultiMapWithSize;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimap;

import org.junit.jupiter.api.Test;

class MultiMapMatchersTest {
    private final Multimap<String, Integer> map = ImmutableListMultimap.of("a", 1, "a", 2, "b", 3);

    @Test
    void multiEntryMatchesAllValuesOfKeyInAnyOrder() {
        // A key matches only when all its values are listed, in any order, so 1 alone for 'a' does
        // not match.
        assertThat(map, hasMultiEntry("a", 2, 1));
        assertThat(map, not(hasMultiEntry("a", 1)));
        AssertionError error = assertThrows(AssertionError.class, () -> assertThat(map, hasMultiEntry("b", 4)));
        // The failure text includes the matcher's description.
        assertThat(error.getMessage(), containsString("multimap with"));
    }

    @Test
    void sizeCountsEveryPair() {
        // Size counts key-value pairs, three here, not the two keys.
        assertThat(map, aMultiMapWithSize(3));
        AssertionError error = assertThrows(AssertionError.class, () -> assertThat(map, aMultiMapWithSize(2)));
        assertThat(error.getMessage(), containsString("multi map size"));
    }
}
