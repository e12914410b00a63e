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

    public List<String> getLookupName() {
        return Splitter.on('.').splitToList(getApexName());
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InternalTypeInfo && getApexName().equalsIgnoreCase(((InternalTypeInfo) o).getApexName());
    }

    @Override
    public int hashCode() {
        return getApexName().toLowerCase().hashCode();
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
