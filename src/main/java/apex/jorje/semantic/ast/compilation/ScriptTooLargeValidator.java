/*
 * Checks a unit's source length against a size limit, and words the error with the actual length.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

public final class ScriptTooLargeValidator {
    static final int MAX_LENGTH = 1_000_000;
    static final int MAX_ANONYMOUS_LENGTH = 32_000;
    static final int TEST_MAX_ANONYMOUS_LENGTH = 1_000;

    private ScriptTooLargeValidator() {
    }

    public static boolean isScriptTooLarge(TypeInfo type, AccessEvaluator accessEvaluator) {
        // Non-anonymous units allow 1,000,000 characters. Anonymous ones allow 32,000, or 1,000
        // when the access evaluator asks for the test value. A 40,000-character anonymous script
        // fails, while the same length in a class passes.
        int limit = type.getUnitType() != UnitType.ANONYMOUS ? MAX_LENGTH
            : accessEvaluator.useTestValueForAnonymousScriptLengthLimit() ? TEST_MAX_ANONYMOUS_LENGTH
            : MAX_ANONYMOUS_LENGTH;
        // The comparison is strict, so a body of exactly the limit passes.
        return type.getCodeUnitDetails().getSource().getBody().length() > limit;
    }

    public static String createScriptTooLargeError(SourceFile source) {
        return I18nSupport.getLabel("script.too.large", source.getBody().length());
    }
}
