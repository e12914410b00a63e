/*
 * Represents a generic type applied to its type arguments and keeps a link to the root type it
 * came from. GenericTypeInfoFactory sets the root; everything else comes from the shared base
 * class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class GenericTypeInfo extends AbstractTypeInfo {
    private final List<TypeInfo> typeArguments;
    private final TypeInfo rootType;

    private GenericTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
        this.rootType = builder.rootType;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    /**
     * A type built without a root is its own root.
     */
    public TypeInfo getRootType() {
        return rootType != null ? rootType : this;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static final class Builder extends AbstractTypeInfo.Builder<GenericTypeInfo, Builder> {
        private List<TypeInfo> typeArguments = ImmutableList.of();
        private TypeInfo rootType;

        private Builder() {
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            // Copies into an immutable list, so later changes to the caller's list do not reach
            // the type.
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return this;
        }

        Builder setRootType(TypeInfo rootType) {
            this.rootType = rootType;
            return this;
        }

        @Override
        protected GenericTypeInfo create() {
            return new GenericTypeInfo(this);
        }
    }
}
