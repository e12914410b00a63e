package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Questions about SObject types.
 */
public final class SObjectTypeInfoUtil {
    private SObjectTypeInfoUtil() {
    }

    /**
     * True for a specific SObject such as Account; false for the generic SObject type.
     */
    public static boolean isConcreteSObject(TypeInfo type) {
        return type instanceof SObjectTypeInfo;
    }
}
