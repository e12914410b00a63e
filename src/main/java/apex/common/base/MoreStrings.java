package apex.common.base;

import java.util.Locale;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * String helpers the JDK and Guava do not have.
 */
public final class MoreStrings {
    /**
     * Joins with no trailing separator, so lines "a" and "b" give "a\nb".
     */
    public static final Collector<CharSequence, ?, String> ON_NEW_LINE = Collectors.joining("\n");
    public static final Collector<CharSequence, ?, String> ON_COMMA = Collectors.joining(",");

    private MoreStrings() {
    }

    /**
     * Null-safe, case-insensitive comparison; two nulls are equal.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isLowerCase(String value) {
        // Locale.ENGLISH keeps the result the same whatever the default locale is. A null value
        // counts as lower case.
        return value == null || value.equals(value.toLowerCase(Locale.ENGLISH));
    }
}
