/*
 * Static helpers that answer questions about a method's name and return type.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class MethodUtil {
    private MethodUtil() {
    }

    public static String getNameForValidation(MethodInfo method) {
        return method.getName();
    }

    public static boolean isIllegalConstructorName(TypeInfo definingType, MethodInfo method) {
        // Only user-defined constructors are checked.
        if (!method.isConstructor() || !method.getGenerated().isUserDefined()) {
            return false;
        }
        String apexName = definingType.getApexName();
        // The name must equal the last dotted part of the Apex name, ignoring case. For example,
        // for type Outer.Inner, a constructor named "inner" is legal and one named "Outer" is not.
        return !apexName.substring(apexName.lastIndexOf('.') + 1).equalsIgnoreCase(method.getName());
    }

    public static boolean returnsVoid(MethodInfo method) {
        // Compares by type equivalence with VOID rather than by identity.
        return TypeInfoEquivalence.isEquivalent(method.getReturnType(), TypeInfos.VOID);
    }

    public static boolean returnsNonVoid(MethodInfo method) {
        return !returnsVoid(method);
    }
}
