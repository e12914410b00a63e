/*
 * Collection checks on type infos in which List is the only collection recognised:
 * isMapOrCollection delegates to isList, and isListIterator always answers false.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    public static boolean isList(TypeInfo type) {
        // Compares the root type, so any parameterization such as List<String> matches the generic
        // LIST.
        return TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(type), TypeInfos.LIST);
    }

    public static boolean isMapOrCollection(TypeInfo type) {
        return isList(type);
    }

    public static boolean isListIterator(TypeInfo type) {
        return false;
    }

    public static TypeInfo getElementType(TypeInfo type) {
        // Expects at least one type argument; on a non-generic type the empty list's get throws
        // IndexOutOfBoundsException.
        return type.getTypeArguments().get(0);
    }
}
