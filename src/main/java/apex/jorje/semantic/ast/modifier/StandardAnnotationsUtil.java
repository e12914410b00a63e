/*
 * Reads whether the SFDC_ONLY annotation in a modifier group is switched on or explicitly switched
 * off. Both public checks fetch the annotation and return false when it is absent; otherwise they
 * split on isValueFalse, so for a present annotation exactly one of them is true.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

public final class StandardAnnotationsUtil {
    private StandardAnnotationsUtil() {
    }

    public static boolean isSfdcOnlyEnabled(ModifierGroup modifiers) {
        Annotation annotation = modifiers.getAnnotation(AnnotationTypeInfos.SFDC_ONLY);
        return annotation != null && !isValueFalse(annotation);
    }

    public static boolean isSfdcOnlyExplicitlyDisabled(ModifierGroup modifiers) {
        Annotation annotation = modifiers.getAnnotation(AnnotationTypeInfos.SFDC_ONLY);
        return annotation != null && isValueFalse(annotation);
    }

    /**
     * Scans the parameters in order and decides on the first bare string or the first key that
     * matches Annotation.VALUE ignoring case; other parameters are skipped. With no such parameter
     * the result is false, so an annotation without parameters counts as enabled.
     */
    private static boolean isValueFalse(Annotation annotation) {
        for (AnnotationParameter parameter : annotation.getAstAnnotation().parameters) {
            if (parameter instanceof AnnotationParameter.AnnotationString string) {
                return "false".equalsIgnoreCase(string.value);
            }
            if (parameter instanceof AnnotationParameter.AnnotationKeyValue keyValue
                    && Annotation.VALUE.equalsIgnoreCase(keyValue.key.getValue())) {
                // A boolean value is negated, a string must equal false ignoring case, and any
                // other kind of value gives false.
                return keyValue.value instanceof AnnotationValue.BooleanAnnotationValue bool ? !bool.value
                        : keyValue.value instanceof AnnotationValue.StringAnnotationValue text
                                && "false".equalsIgnoreCase(text.value);
            }
        }
        return false;
    }
}
