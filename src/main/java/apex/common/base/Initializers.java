package apex.common.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories for {@link Initializer}s.
 */
public final class Initializers {
    private Initializers() {
    }

    /**
     * Creates each argument's value once and answers the same value afterwards.
     */
    public static <R, A> Initializer<R, A> memoize(Initializer<? extends R, A> initializer) {
        // ConcurrentHashMap lets threads share the memoized initializer. A null argument throws
        // NullPointerException, and a null result is not stored, so it is created again next time.
        Map<A, R> values = new ConcurrentHashMap<>();
        return argument -> values.computeIfAbsent(argument, initializer::get);
    }
}
