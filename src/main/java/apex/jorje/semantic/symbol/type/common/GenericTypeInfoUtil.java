package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Questions about generic types.
 */
public final class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {
    }

    public static boolean isGenericType(TypeInfo type) {
        return !type.getTypeArguments().isEmpty();
    }

    /**
     * The raw type of a generic instance such as {@code List<String>}; any other type itself.
     */
    public static TypeInfo getRootType(TypeInfo type) {
        return type instanceof GenericTypeInfo ? ((GenericTypeInfo) type).getRootType() : type;
    }

    /**
     * User code may declare type parameters only where the org allows it; trusted code always may.
     */
    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, TypeInfo type) {
        return hasApexParameterizedTypes || type.getCodeUnitDetails().isTrusted();
    }
}
