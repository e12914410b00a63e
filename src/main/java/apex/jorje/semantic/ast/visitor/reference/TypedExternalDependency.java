/*
 * Immutable pair of a TypeInfo and a ReferenceInfo that records how the type was used: a variable,
 * a DML operation, and two flags named for foreign-key access and last. accept hands it to the
 * typed overload of the visitor.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

public final class TypedExternalDependency implements ExternalDependency {
    private final TypeInfo typeInfo;
    private final ReferenceInfo referenceInfo;

    public TypedExternalDependency(TypeInfo typeInfo, ReferenceInfo referenceInfo) {
        this.typeInfo = typeInfo;
        this.referenceInfo = referenceInfo;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    @Override
    public <T> T accept(ExternalDependencyVisitor<T> visitor) {
        // Resolves to visit(TypedExternalDependency) at compile time, because this has the static
        // type of this class.
        return visitor.visit(this);
    }

    public static final class ReferenceInfo {
        private final Variable variable;
        private final DmlOperation dmlOperation;
        private final boolean referencedViaForeignKey;
        private final boolean last;

        /**
         * Stores the four values as given with no checks, so a null variable or DML operation
         * passes through to the getters.
         */
        public ReferenceInfo(Variable variable, DmlOperation dmlOperation, boolean referencedViaForeignKey,
                boolean last) {
            this.variable = variable;
            this.dmlOperation = dmlOperation;
            this.referencedViaForeignKey = referencedViaForeignKey;
            this.last = last;
        }

        public Variable getVariable() {
            return variable;
        }

        public DmlOperation getDmlOperation() {
            return dmlOperation;
        }

        public boolean isReferencedViaForeignKey() {
            return referencedViaForeignKey;
        }

        public boolean isLast() {
            return last;
        }
    }
}
