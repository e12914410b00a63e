/*
 * Name-based checks on types: an exception test by name suffix, and a recursive test for
 * placeholder types.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.function.Predicate;

public final class TypeNameUtil {
    /**
     * A type has a placeholder if it is one itself or if any of its type arguments, at any depth,
     * has one; the predicate recurses through itself.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = TypeNameUtil::hasPlaceholder;

    private TypeNameUtil() {
    }

    public static boolean isException(String apexName) {
        // Case-insensitive suffix test; for example, MyException and myexception both match.
        return apexName.toLowerCase().endsWith("exception");
    }

    private static boolean hasPlaceholder(TypeInfo type) {
        return (type instanceof AbstractTypeInfo && ((AbstractTypeInfo) type).isPlaceholder())
                || type.getTypeArguments().stream().anyMatch(HAS_PLACEHOLDER);
    }
}
