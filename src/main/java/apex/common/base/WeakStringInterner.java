package apex.common.base;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/**
 * Interns identifier and literal text so that equal strings share one instance, without keeping
 * strings alive once nothing else refers to them.
 */
public final class WeakStringInterner {
    private static final WeakStringInterner INSTANCE = new WeakStringInterner();

    /**
     * Entries go once nothing else holds the string. Guava's interner is thread-safe, so the
     * single instance serves all threads.
     */
    private final Interner<String> interner = Interners.newWeakInterner();

    private WeakStringInterner() {
    }

    public static WeakStringInterner get() {
        return INSTANCE;
    }

    public String intern(String value) {
        // Keep the returned instance, not the argument. A null value throws NullPointerException.
        return interner.intern(value);
    }
}
