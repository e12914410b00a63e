/*
 * Treats two types as equal when their bytecode names match ignoring case and their type arguments
 * are pairwise equivalent, so TypeInfo objects can be compared or wrapped as map keys.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.base.Equivalence;

import java.util.List;

public final class TypeInfoEquivalence {
    private static final Equivalence<TypeInfo> EQUIVALENCE = new Equivalence<TypeInfo>() {
        @Override
        protected boolean doEquivalent(TypeInfo left, TypeInfo right) {
            return left.getBytecodeName().equalsIgnoreCase(right.getBytecodeName())
                    && isEquivalent(left.getTypeArguments(), right.getTypeArguments());
        }

        @Override
        protected int doHash(TypeInfo type) {
            return type.getBytecodeName().toLowerCase().hashCode();
        }
    };

    private TypeInfoEquivalence() {
    }

    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        return EQUIVALENCE.equivalent(left, right);
    }

    /**
     * Lists must be the same length and equivalent at every position.
     */
    public static boolean isEquivalent(List<TypeInfo> left, List<TypeInfo> right) {
        return EQUIVALENCE.pairwise().equivalent(left, right);
    }

    public static Equivalence.Wrapper<TypeInfo> wrap(TypeInfo type) {
        return EQUIVALENCE.wrap(type);
    }
}
