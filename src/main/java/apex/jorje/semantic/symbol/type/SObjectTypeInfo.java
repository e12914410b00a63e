/*
 * Type info for a concrete SObject type that carries a Metadata object answering access, trigger
 * and platform-event questions. Its Builder stores the metadata and passes itself to the
 * AbstractTypeInfo constructor, and accept dispatches to the visitor's SObjectTypeInfo overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public final class SObjectTypeInfo extends AbstractTypeInfo {
    /**
     * Null if setMetadata was never called on the builder.
     */
    private final Metadata metadata;

    private SObjectTypeInfo(Builder builder) {
        super(builder);
        this.metadata = builder.metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * The type only hands this object back, so these answers come from whatever implementation the
     * builder was given.
     */
    public interface Metadata {
        boolean calculateIsAccessibleWhenUntrusted(TypeInfo referencingType);

        boolean isTriggerable();

        boolean isPlatformEvent();
    }

    public static final class Builder extends AbstractTypeInfo.Builder<SObjectTypeInfo, Builder> {
        private Metadata metadata;

        private Builder() {
        }

        public Builder setMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        protected SObjectTypeInfo create() {
            return new SObjectTypeInfo(this);
        }
    }
}
