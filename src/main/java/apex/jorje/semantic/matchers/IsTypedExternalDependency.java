/*
 * Hamcrest matcher for an external dependency that checks only chosen properties of a typed
 * dependency: the Apex name of its type, the referenced variable's name, the DML operation,
 * whether it is reached through a foreign key, and whether it is last. A Builder sets each check
 * as an optional matcher, and build() hands them to the matcher. Unset checks are skipped, so
 * matching().build() accepts any typed dependency. Matching runs through the dependency's visitor:
 * a typed dependency is checked property by property, and an untyped one never matches.
 */
package apex.jorje.semantic.matchers;

import apex.common.tuple.BooleanHolder;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.TypedExternalDependency;
import apex.jorje.semantic.ast.visitor.reference.UntypedExternalDependency;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.TypeSafeDiagnosingMatcher;
import org.hamcrest.core.Is;

/**
 * The primary benefit of this matcher is that it doesn't include information about the source location
 */
public class IsTypedExternalDependency extends TypeSafeDiagnosingMatcher<ExternalDependency> {

    /**
     * An empty field means that property is not checked; a present one holds the matcher applied
     * to the corresponding value.
     */
    private final Optional<Matcher<TypeInfo>> typeInfoMatcher;
    private final Optional<Matcher<Variable>> variableMatcher;
    private final Optional<Matcher<DmlOperation>> dmlOperationMatcher;
    private final Optional<Matcher<Boolean>> foreignKeyReferencedMatcher;
    private final Optional<Matcher<Boolean>> isLastMatcher;

    private IsTypedExternalDependency(Builder builder) {
        this.typeInfoMatcher = builder.typeInfoMatcher;
        this.variableMatcher = builder.variableMatcher;
        this.dmlOperationMatcher = builder.dmlOperationMatcher;
        this.foreignKeyReferencedMatcher = builder.foreignKeyReferencedMatcher;
        this.isLastMatcher = builder.isLastMatcher;
    }

    public static Builder matching() {
        return new Builder();
    }

    @Override
    public void describeTo(Description description) {
        // Labels and order follow the mismatch text in matchesSafely; only the type label lacks a
        // leading newline, so without a type check the text starts with a newline.
        typeInfoMatcher.ifPresent(matcher -> {
            description.appendText("type info: ");
            matcher.describeTo(description);
        });
        variableMatcher.ifPresent(matcher -> {
            description.appendText("\nvariable name: ");
            matcher.describeTo(description);
        });
        dmlOperationMatcher.ifPresent(matcher -> {
            description.appendText("\ndml op: ");
            matcher.describeTo(description);
        });
        foreignKeyReferencedMatcher.ifPresent(matcher -> {
            description.appendText("\nisReferencedViaForeignKey: ");
            matcher.describeTo(description);
        });
        isLastMatcher.ifPresent(matcher -> {
            description.appendText("\nisLast: ");
            matcher.describeTo(description);
        });
    }

    @Override
    protected boolean matchesSafely(ExternalDependency externalDependency, Description description) {
        // accept dispatches to the visit overload for the dependency's runtime kind and returns
        // that overload's Boolean.
        return externalDependency.accept(new ExternalDependency.ExternalDependencyVisitor<Boolean>() {
            @Override
            public Boolean visit(TypedExternalDependency dependency) {
                // A holder is used because the lambdas below can only capture effectively final
                // locals; it starts true, and any failed check sets it to false.
                BooleanHolder matches = new BooleanHolder(true);

                // Every present check runs even after one fails, so the description lists all
                // mismatched properties.
                typeInfoMatcher.ifPresent(matcher -> {
                    if (!matcher.matches(dependency.getTypeInfo())) {
                        description.appendText("type info: ");
                        matcher.describeMismatch(dependency.getTypeInfo(), description);
                        matches.value = false;
                    }
                });
                variableMatcher.ifPresent(matcher -> {
                    // The variable, DML operation, foreign-key flag and last flag all come from
                    // the dependency's reference info.
                    if (!matcher.matches(dependency.getReferenceInfo().getVariable())) {
                        description.appendText("\nvariable name: ");
                        matcher.describeMismatch(dependency.getReferenceInfo().getVariable(), description);
                        matches.value = false;
                    }
                });
                dmlOperationMatcher.ifPresent(matcher -> {
                    if (!matcher.matches(dependency.getReferenceInfo().getDmlOperation())) {
                        description.appendText("\ndml op: ");
                        matcher.describeMismatch(dependency.getReferenceInfo().getDmlOperation(), description);
                        matches.value = false;
                    }
                });
                foreignKeyReferencedMatcher.ifPresent(matcher -> {
                    if (!matcher.matches(dependency.getReferenceInfo().isReferencedViaForeignKey())) {
                        description.appendText("\nisReferencedViaForeignKey: ");
                        matcher.describeMismatch(dependency.getReferenceInfo().isReferencedViaForeignKey(), description);
                        matches.value = false;
                    }
                });
                isLastMatcher.ifPresent(matcher -> {
                    if (!matcher.matches(dependency.getReferenceInfo().isLast())) {
                        description.appendText("\nisLast: ");
                        matcher.describeMismatch(dependency.getReferenceInfo().isLast(), description);
                        matches.value = false;
                    }
                });

                return matches.value;
            }

            @Override
            public Boolean visit(UntypedExternalDependency dependency) {
                // An untyped dependency fails whatever checks are set, and the label explains the
                // failure in the mismatch text.
                description.appendText("UntypedExternalDependency");
                return false;
            }
        });
    }

    /**
     * Each with-method replaces any earlier setting for its property, so withIsLast followed by
     * withNotLast leaves only the not-last check.
     */
    public static class Builder {
        private Optional<Matcher<TypeInfo>> typeInfoMatcher;
        private Optional<Matcher<Variable>> variableMatcher;
        private Optional<Matcher<DmlOperation>> dmlOperationMatcher;
        private Optional<Matcher<Boolean>> foreignKeyReferencedMatcher;
        private Optional<Matcher<Boolean>> isLastMatcher;

        private Builder() {
            typeInfoMatcher = Optional.empty();
            variableMatcher = Optional.empty();
            dmlOperationMatcher = Optional.empty();
            foreignKeyReferencedMatcher = Optional.empty();
            isLastMatcher = Optional.empty();
        }

        public Builder withTypeName(String apexName) {
            // Compares the type by its Apex name instead of by TypeInfo equality.
            this.typeInfoMatcher = Optional.of(IsTypeWithApexName.hasApexName(apexName));
            return this;
        }

        public Builder withDmlOperation(DmlOperation dmlOperation) {
            this.dmlOperationMatcher = Optional.of(Is.is(dmlOperation));
            return this;
        }

        public Builder withFieldName(String variableName) {
            // Checks the referenced variable's getName() for exact string equality.
            this.variableMatcher = Optional.of(hasName(Matchers.equalTo(variableName)));
            return this;
        }

        public Builder withReferenceViaForeignKey() {
            // This and withNonReferenceViaForeignKey set the same check, so the later call wins.
            this.foreignKeyReferencedMatcher = Optional.of(Is.is(true));
            return this;
        }

        public Builder withNonReferenceViaForeignKey() {
            this.foreignKeyReferencedMatcher = Optional.of(Is.is(false));
            return this;
        }

        public Builder withIsLast() {
            this.isLastMatcher = Optional.of(Is.is(true));
            return this;
        }

        public Builder withNotLast() {
            this.isLastMatcher = Optional.of(Is.is(false));
            return this;
        }

        public IsTypedExternalDependency build() {
            return new IsTypedExternalDependency(this);
        }
    }

    /**
     * Adapts a string matcher to a Variable through getName(), labelled "name" in both
     * descriptions and mismatches.
     */
    private static FeatureMatcher<Variable, String> hasName(Matcher<String> matcher) {
        return new FeatureMatcher<Variable, String>(matcher, "name", "name") {
            @Override
            protected String featureValueOf(Variable actual) {
                return actual.getName();
            }
        };
    }
}
