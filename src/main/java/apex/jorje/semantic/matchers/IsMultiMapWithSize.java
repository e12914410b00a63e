/*
 * Hamcrest feature matcher on the total entry count of a Guava Multimap, with factories taking a
 * size matcher, an exact size, or zero.
 */
package apex.jorje.semantic.matchers;

import com.google.common.collect.Multimap;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.core.IsEqual;

public class IsMultiMapWithSize<K, V> extends FeatureMatcher<Multimap<? extends K, ? extends V>, Integer> {
    private IsMultiMapWithSize(Matcher<? super Integer> subMatcher) {
        // The two strings label the feature in the expectation text and in the mismatch text.
        super(subMatcher, "a multi map with size", "multi map size");
    }

    public static <K, V> Matcher<Multimap<? extends K, ? extends V>> aMultiMapWithSize(Matcher<? super Integer> sizeMatcher) {
        return new IsMultiMapWithSize(sizeMatcher);
    }

    public static <K, V> Matcher<Multimap<? extends K, ? extends V>> aMultiMapWithSize(int size) {
        return aMultiMapWithSize(IsEqual.equalTo(size));
    }

    public static <K, V> Matcher<Multimap<? extends K, ? extends V>> anEmptyMultiMap() {
        return aMultiMapWithSize(IsEqual.<Integer>equalTo(0));
    }

    @Override
    protected Integer featureValueOf(Multimap<? extends K, ? extends V> actual) {
        // Multimap.size() counts key-value pairs, so a key holding three values adds three to the
        // size, not one.
        return actual.size();
    }
}
