/*
 * Static helpers that take the first element of an iterable or test whether any element matches a
 * predicate.
 */
package apex.common.collect;

import com.google.common.collect.Iterables;

import java.util.function.Predicate;

/**
 * Iterable helpers beside Guava's {@link Iterables}.
 */
public final class MoreIterables {
    private MoreIterables() {
    }

    /**
     * Throws NoSuchElementException on an empty iterable, unlike the overload that takes a
     * default.
     */
    public static <T> T getFirst(Iterable<T> iterable) {
        return iterable.iterator().next();
    }

    public static <T> T getFirst(Iterable<? extends T> iterable, T defaultValue) {
        return Iterables.getFirst(iterable, defaultValue);
    }

    /**
     * True when any element matches.
     */
    public static <T> boolean ensureAny(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.any(iterable, predicate::test);
    }
}
