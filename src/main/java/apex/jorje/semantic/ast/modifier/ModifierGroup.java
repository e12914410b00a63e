/*
 * Keyword modifiers and annotation nodes of one declaration, built by ModifierGroupBuilder, with
 * the location and version used to resolve annotations. Modifiers are matched by identity with
 * type infos. Annotations are matched by resolved type, or by a name lookup before they are
 * resolved. emit writes all modifiers and then all annotations, in insertion order. copy returns a
 * builder that reproduces this group.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.services.Version;

import java.util.List;

public final class ModifierGroup {
    private final List<Modifier> modifiers;
    private final List<Annotation> annotations;
    private final Location loc;
    private final Version version;

    ModifierGroup(List<Modifier> modifiers, List<Annotation> annotations, Location loc, Version version) {
        this.modifiers = modifiers;
        this.annotations = annotations;
        this.loc = loc;
        this.version = version;
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    public boolean has(ModifierOrAnnotationTypeInfo type) {
        // Checks both kinds, so callers can test keywords and annotations the same way.
        return getModifier(type) != null || getAnnotation(type) != null;
    }

    public boolean some(ModifierOrAnnotationTypeInfo... types) {
        // Returns true at the first match and false when called with no types.
        for (ModifierOrAnnotationTypeInfo type : types) {
            if (has(type)) {
                return true;
            }
        }
        return false;
    }

    public boolean isTest() {
        // A method counts as a test if it has either the IsTest annotation or the testMethod
        // keyword.
        return has(AnnotationTypeInfos.IS_TEST) || has(ModifierTypeInfos.TEST_METHOD);
    }

    public boolean isTestOrTestSetup() {
        return isTest() || has(AnnotationTypeInfos.TEST_SETUP);
    }

    public Location getLoc() {
        return loc;
    }

    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    private Modifier getModifier(ModifierOrAnnotationTypeInfo type) {
        for (Modifier modifier : modifiers) {
            // Compared by identity, so only the exact type info instance matches.
            if (modifier.getModifierType() == type) {
                return modifier;
            }
        }
        return null;
    }

    // By name while unresolved, so that has() works before resolve().
    public Annotation getAnnotation(ModifierOrAnnotationTypeInfo type) {
        for (Annotation annotation : annotations) {
            ModifierOrAnnotationTypeInfo annotationType = annotation.getType() != null
                    ? annotation.getType()
                    : TypeInfoTables.ANNOTATION_TYPES.get(annotation.getAstAnnotation().name.getValue());
            if (annotationType == type) {
                return annotation;
            }
        }
        return null;
    }

    public void emit(Emitter emitter) {
        modifiers.forEach(modifier -> modifier.emit(emitter));
        annotations.forEach(annotation -> annotation.emit(emitter));
    }

    public ModifierGroup resolve() {
        for (Annotation annotation : annotations) {
            // Every annotation is resolved with this group's version; returns this so calls can
            // chain.
            annotation.resolve(version);
        }
        return this;
    }

    public ModifierGroupBuilder copy() {
        ModifierGroupBuilder builder = builder().setLoc(loc).setVersion(version);
        for (Modifier modifier : modifiers) {
            // Modifiers keep their final locations. Annotations are re-added unresolved through
            // addAnnotation, so building the copy gives unresolved annotations even when this
            // group's were resolved.
            builder.addModifier(modifier.getLoc(), modifier.getModifierType());
        }
        for (Annotation annotation : annotations) {
            builder.addAnnotation(annotation.getAstAnnotation());
        }
        return builder;
    }
}
