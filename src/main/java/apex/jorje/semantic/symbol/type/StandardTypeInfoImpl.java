/*
 * Plain type info with no state beyond AbstractTypeInfo. Its Builder only supplies the constructor
 * used by the shared build steps, and accept routes to the visitor's StandardTypeInfoImpl
 * overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public final class StandardTypeInfoImpl extends AbstractTypeInfo {
    private StandardTypeInfoImpl(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static final class Builder extends AbstractTypeInfo.Builder<StandardTypeInfoImpl, Builder> {
        private Builder() {
        }

        @Override
        protected StandardTypeInfoImpl create() {
            return new StandardTypeInfoImpl(this);
        }
    }
}
