/*
 * Hamcrest matcher that checks a Guava Multimap holds a key whose values are exactly the given
 * ones, in any order, by delegating to IsMapContaining over the multimap's asMap() view.
 */
package apex.jorje.semantic.matchers;

import com.google.common.collect.Multimap;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.collection.IsMapContaining;
import org.hamcrest.core.IsEqual;

public class IsMultiMapContaining<K, V> extends TypeSafeDiagnosingMatcher<Multimap<? extends K, ? extends V>> {
    private final IsMapContaining matcher;

    private IsMultiMapContaining(Matcher<? extends K> keyMatcher, Matcher<Iterable<? extends V>> valueMatcher) {
        matcher = new IsMapContaining(keyMatcher, valueMatcher);
    }

    @SafeVarargs
    public static <K, V> IsMultiMapContaining<K, V> hasMultiEntry(K key, V... values) {
        // For example, hasMultiEntry("a", 1, 2) matches when key "a" maps to {2, 1}, but not to
        // {1} or to {1, 2, 3}.
        return new IsMultiMapContaining(IsEqual.equalTo(key), Matchers.containsInAnyOrder(values));
    }

    @Override
    protected boolean matchesSafely(Multimap<? extends K, ? extends V> item, Description mismatchDescription) {
        mismatchDescription.appendText("multimap with ");
        // Mismatch text is written before the result is known; matches() supplies a no-op
        // description, so this text only appears when a mismatch is being described.
        matcher.describeMismatchSafely(item.asMap(), mismatchDescription);
        return matcher.matchesSafely(item.asMap());
    }

    @Override
    public void describeTo(Description description) {
        description.appendText("multimap with ");
        matcher.describeTo(description);
    }
}
