/*
 * Holds a prebuilt parsed annotation with no source location. It names the SFDC_ONLY annotation
 * type and has one key-value parameter, keyed by Annotation.VALUE with the boolean false. It can
 * be given anywhere a parsed annotation is accepted, such as ModifierGroupBuilder.addAnnotation.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Identifiers;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

import com.google.common.collect.ImmutableList;

public final class Annotations {
    public static final apex.jorje.data.ast.Modifier.Annotation APEX_SFDC_ONLY_FALSE =
            new apex.jorje.data.ast.Modifier.Annotation(Locations.NONE,
                    Identifiers.newIdentifier(Locations.NONE, AnnotationTypeInfos.SFDC_ONLY.getApexName()),
                    ImmutableList.of(AnnotationParameter._AnnotationKeyValue(Locations.NONE,
                            Identifiers.newIdentifier(Locations.NONE, Annotation.VALUE),
                            AnnotationValue._BooleanAnnotationValue(Locations.NONE, false))));

    private Annotations() {
    }
}
