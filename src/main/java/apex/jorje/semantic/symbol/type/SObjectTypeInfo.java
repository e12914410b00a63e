package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * An SObject the host knows, such as {@code Account}; the host describes it with its
 * {@link Metadata}.
 */
public final class SObjectTypeInfo extends AbstractTypeInfo {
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
     * What the host tells about an SObject.
     */
    public interface Metadata {
        /**
         * Whether untrusted code in the given type may use the SObject.
         */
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
