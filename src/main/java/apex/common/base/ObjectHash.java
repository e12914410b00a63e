package apex.common.base;

import java.util.Arrays;

/**
 * Hash codes for value types built from several fields.
 */
public final class ObjectHash {
    private ObjectHash() {
    }

    public static int hash(Object... values) {
        // Primitives are boxed, and field order matters, so (1, 2) and (2, 1) differ.
        return Arrays.hashCode(values);
    }
}
