package apex.jorje.semantic.symbol.type;

import com.google.common.base.Equivalence;

import java.util.List;

/**
 * Two types are equivalent when their bytecode names match without regard to case and their type
 * arguments are pairwise equivalent, so {@code List<String>} built twice is one type.
 */
public final class TypeInfoEquivalence {
    private static final Equivalence<TypeInfo> EQUIVALENCE = new Equivalence<TypeInfo>() {
        @Override
        protected boolean doEquivalent(TypeInfo left, TypeInfo right) {
            if (!left.getBytecodeName().equalsIgnoreCase(right.getBytecodeName())) {
                return false;
            }
            List<TypeInfo> leftArguments = left.getTypeArguments();
            List<TypeInfo> rightArguments = right.getTypeArguments();
            if (leftArguments.size() != rightArguments.size()) {
                return false;
            }
            for (int i = 0; i < leftArguments.size(); i++) {
                if (!isEquivalent(leftArguments.get(i), rightArguments.get(i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected int doHash(TypeInfo type) {
            return type.getBytecodeName().toLowerCase().hashCode();
        }
    };

    private TypeInfoEquivalence() {
    }

    /**
     * Null-safe: two nulls are equivalent.
     */
    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        return EQUIVALENCE.equivalent(left, right);
    }

    /**
     * A map key that compares types by this equivalence.
     */
    public static Equivalence.Wrapper<TypeInfo> wrap(TypeInfo type) {
        return EQUIVALENCE.wrap(type);
    }
}
