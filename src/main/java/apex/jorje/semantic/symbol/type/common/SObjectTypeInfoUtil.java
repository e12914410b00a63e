/*
 * A type is a concrete SObject exactly when it is an SObjectTypeInfo instance. The built-in
 * SObject constant is a standard type, so it answers false.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public final class SObjectTypeInfoUtil {
    private SObjectTypeInfoUtil() {
    }

    public static boolean isConcreteSObject(TypeInfo type) {
        return type instanceof SObjectTypeInfo;
    }
}
