package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.MethodTable;

/**
 * The methods of the System.Label type. Labels are read as its dynamic fields, so the supported
 * language gives it no methods.
 */
public final class LabelMethods {
    public static final MethodTable METHODS = MethodTable.of();

    private LabelMethods() {
    }
}
