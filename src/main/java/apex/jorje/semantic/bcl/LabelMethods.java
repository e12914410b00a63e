/*
 * Holds one shared MethodTable from MethodTable.of() with no arguments; the class cannot be
 * instantiated.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.MethodTable;

public final class LabelMethods {
    public static final MethodTable METHODS = MethodTable.of();

    private LabelMethods() {
    }
}
