/*
 * A type descriptor for internal built-in types that adds only visitor dispatch and a split of its
 * Apex name into lookup parts; instances are made through the package-private builder.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Splitter;

import java.util.List;

public final class InternalTypeInfo extends AbstractTypeInfo {
    private InternalTypeInfo(Builder builder) {
        super(builder);
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Splits on every dot, so "System.ApexObject" gives [System, ApexObject], the same
     * list-of-parts form the name-resolution rules take.
     */
    public List<String> getLookupName() {
        return Splitter.on('.').splitToList(getApexName());
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    static final class Builder extends AbstractTypeInfo.Builder<InternalTypeInfo, Builder> {
        private Builder() {
        }

        @Override
        protected InternalTypeInfo create() {
            return new InternalTypeInfo(this);
        }
    }
}
