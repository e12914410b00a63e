/*
 * Helpers for parameterized types. A type counts as generic when it has any type arguments, and
 * its root is either the GenericTypeInfo's root type or the type itself.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public final class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {
    }

    public static boolean isGenericType(TypeInfo type) {
        return !type.getTypeArguments().isEmpty();
    }

    public static TypeInfo getRootType(TypeInfo type) {
        return type instanceof GenericTypeInfo ? ((GenericTypeInfo) type).getRootType() : type;
    }

    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, TypeInfo type) {
        // Allowed when the flag is set; otherwise only for trusted code units.
        return hasApexParameterizedTypes || type.getCodeUnitDetails().isTrusted();
    }
}
