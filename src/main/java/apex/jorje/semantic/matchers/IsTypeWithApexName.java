/*
 * A Hamcrest matcher that checks a TypeInfo by extracting its Apex name and matching that string.
 */
package apex.jorje.semantic.matchers;

import apex.jorje.semantic.symbol.type.TypeInfo;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;
import org.hamcrest.core.IsEqual;

/**
 * Matches a type by its Apex name, such as {@code Foo.Inner}.
 */
public class IsTypeWithApexName extends FeatureMatcher<TypeInfo, String> {
    private IsTypeWithApexName(Matcher<? super String> nameMatcher) {
        // These strings are the description and the feature name that Hamcrest shows in mismatch
        // messages.
        super(nameMatcher, "a type with apex name", "apex name");
    }

    public static Matcher<TypeInfo> hasApexName(String apexName) {
        // Exact, case-sensitive equality on the whole name, so a nested type must include its
        // outer type's name.
        return new IsTypeWithApexName(IsEqual.equalTo(apexName));
    }

    @Override
    protected String featureValueOf(TypeInfo actual) {
        return actual.getApexName();
    }
}
