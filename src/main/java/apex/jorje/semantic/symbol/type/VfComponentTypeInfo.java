/*
 * Type info for a Vf component that knows its facet names. The builder lower-cases the facets once
 * and installs a field-table factory that builds the component's fields from the finished type.
 * accept dispatches to the visitor's VfComponentTypeInfo overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.member.variable.VfComponentFields;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Set;

public final class VfComponentTypeInfo extends AbstractTypeInfo {
    private final Set<String> facetsLower;

    private VfComponentTypeInfo(Builder builder) {
        super(builder);
        this.facetsLower = builder.facetsLower;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Case-insensitive, since both the stored names and the argument are lower-cased. Example:
     * hasFacet("Header") matches a facet declared as header.
     */
    public boolean hasFacet(String name) {
        return facetsLower.contains(name.toLowerCase());
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static final class Builder extends AbstractTypeInfo.Builder<VfComponentTypeInfo, Builder> {
        /**
         * Defaults to empty, so a builder that never calls setFacets gives a type with no facets.
         */
        private Set<String> facetsLower = ImmutableSet.of();

        private Builder() {
            // Installed in the constructor so every builder has it. The lambda receives the built
            // type, which is always a VfComponentTypeInfo because this builder creates nothing
            // else.
            setFields(type -> VfComponentFields.create((VfComponentTypeInfo) type));
        }

        public Builder setFacets(Collection<String> facets) {
            // Names that differ only in case collapse into one entry.
            this.facetsLower = facets.stream().map(String::toLowerCase).collect(ImmutableSet.toImmutableSet());
            return this;
        }

        @Override
        protected VfComponentTypeInfo create() {
            return new VfComponentTypeInfo(this);
        }
    }
}
