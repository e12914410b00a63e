/*
 * Holds a namespace name together with its lower-case form, which is computed once so that
 * comparisons ignore case. A null namespace is treated as the empty name in every comparison.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;

public final class Namespace {
    private final String name;
    private final String nameLower;

    Namespace(String name) {
        this.name = name;
        // A null name would throw here. Namespaces.parse turns a null or empty name into EMPTY
        // before it gets this far.
        this.nameLower = name.toLowerCase();
    }

    public String getNameLower() {
        return nameLower;
    }

    public static boolean isEmptyOrNull(Namespace namespace) {
        return namespace == null || namespace.name.isEmpty();
    }

    /**
     * A null namespace on either side counts as empty, so a type with no namespace equals one in
     * EMPTY.
     */
    public static boolean equals(TypeInfo left, TypeInfo right) {
        return lower(left.getNamespace()).equals(lower(right.getNamespace()));
    }

    public boolean equalsGlobal(Namespace other) {
        // A null other counts as empty, so it matches only a namespace whose own name is empty.
        return nameLower.equals(lower(other));
    }

    private static String lower(Namespace namespace) {
        return namespace == null ? "" : namespace.nameLower;
    }

    @Override
    public String toString() {
        return name;
    }
}
