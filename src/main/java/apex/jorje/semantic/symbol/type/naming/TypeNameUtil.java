package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.function.Predicate;

/**
 * Rules on type names.
 */
public final class TypeNameUtil {
    /**
     * True for a type parameter, or a type with one among its type arguments at any depth.
     */
    public static final Predicate<TypeInfo> HAS_PLACEHOLDER = TypeNameUtil::hasPlaceholder;

    private TypeNameUtil() {
    }

    /**
     * A class is an exception class when its name ends in "Exception", in any case.
     */
    public static boolean isException(String apexName) {
        return apexName.toLowerCase().endsWith("exception");
    }

    private static boolean hasPlaceholder(TypeInfo type) {
        return (type instanceof AbstractTypeInfo && ((AbstractTypeInfo) type).isPlaceholder())
                || type.getTypeArguments().stream().anyMatch(HAS_PLACEHOLDER);
    }
}
