/*
 * Collects keyword modifiers and parsed annotations in insertion order and turns them into a
 * ModifierGroup. Modifiers live in parallel location and type lists, and annotations in parallel
 * annotation and resolve-flag lists; every add appends to both lists of its pair, keeping indices
 * aligned. Each build makes fresh nodes from the current contents, so building, adding and
 * building again (as MethodFactory does) is supported. Location defaults to NONE and version to
 * CURRENT.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.ModifierKeyword;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public final class ModifierGroupBuilder {
    /**
     * A null entry means the modifier has no location of its own and gets the group's location at
     * build time.
     */
    private final List<Location> modifierLocs = new ArrayList<>();
    private final List<ModifierTypeInfo> modifierTypes = new ArrayList<>();
    private final List<apex.jorje.data.ast.Modifier.Annotation> annotations = new ArrayList<>();
    /**
     * True entries are resolved during build, using the builder's version at that time.
     */
    private final List<Boolean> resolveAnnotations = new ArrayList<>();
    private Location loc = Locations.NONE;
    private Version version = Version.CURRENT;

    ModifierGroupBuilder() {
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo... types) {
        for (ModifierTypeInfo type : types) {
            // Modifiers added by type carry no location, so build gives them the group's location.
            addModifier(null, type);
        }
        return this;
    }

    public ModifierGroupBuilder addModifiers(List<apex.jorje.data.ast.Modifier> modifiers) {
        for (apex.jorje.data.ast.Modifier modifier : modifiers) {
            // Keywords are mapped to type infos; any other modifier is treated as an annotation.
            if (modifier instanceof apex.jorje.data.ast.Modifier.KeywordModifier keyword) {
                addModifier(keyword.loc, toType(keyword.keyword));
            } else {
                addAnnotation((apex.jorje.data.ast.Modifier.Annotation) modifier);
            }
        }
        return this;
    }

    ModifierGroupBuilder addModifier(Location loc, ModifierTypeInfo type) {
        modifierLocs.add(loc);
        modifierTypes.add(type);
        return this;
    }

    public ModifierGroupBuilder addAnnotation(apex.jorje.data.ast.Modifier.Annotation annotation) {
        annotations.add(annotation);
        resolveAnnotations.add(false);
        return this;
    }

    /**
     * Resolution waits until build, so the version used is the one set then, not when the
     * annotation was added.
     */
    public ModifierGroupBuilder addAnnotationAndResolve(apex.jorje.data.ast.Modifier.Annotation annotation) {
        annotations.add(annotation);
        resolveAnnotations.add(true);
        return this;
    }

    public ModifierGroupBuilder setLoc(Location loc) {
        this.loc = loc;
        return this;
    }

    public ModifierGroupBuilder setVersion(Version version) {
        this.version = version;
        return this;
    }

    /**
     * No duplicate check: adding STATIC twice gives two Modifier entries.
     */
    public ModifierGroup build() {
        ImmutableList.Builder<Modifier> modifiers = ImmutableList.builder();
        for (int i = 0; i < modifierTypes.size(); i++) {
            Location modifierLoc = modifierLocs.get(i);
            // For example, the ABSTRACT that MethodFactory adds to an interface method ends up at
            // the declaration's location.
            modifiers.add(new Modifier(modifierLoc != null ? modifierLoc : loc, modifierTypes.get(i)));
        }
        ImmutableList.Builder<Annotation> annotationNodes = ImmutableList.builder();
        for (int i = 0; i < annotations.size(); i++) {
            // A new Annotation node is made on each build, so groups from separate builds share no
            // annotation objects.
            Annotation annotation = new Annotation(annotations.get(i));
            if (resolveAnnotations.get(i)) {
                annotation.resolve(version);
            }
            annotationNodes.add(annotation);
        }
        return new ModifierGroup(modifiers.build(), annotationNodes.build(), loc, version);
    }

    private static ModifierTypeInfo toType(ModifierKeyword keyword) {
        switch (keyword) {
            case GLOBAL: return ModifierTypeInfos.GLOBAL;
            case PUBLIC: return ModifierTypeInfos.PUBLIC;
            case PROTECTED: return ModifierTypeInfos.PROTECTED;
            case PRIVATE: return ModifierTypeInfos.PRIVATE;
            case STATIC: return ModifierTypeInfos.STATIC;
            case FINAL: return ModifierTypeInfos.FINAL;
            case ABSTRACT: return ModifierTypeInfos.ABSTRACT;
            case VIRTUAL: return ModifierTypeInfos.VIRTUAL;
            case OVERRIDE: return ModifierTypeInfos.OVERRIDE;
            case TRANSIENT: return ModifierTypeInfos.TRANSIENT;
            case TEST_METHOD: return ModifierTypeInfos.TEST_METHOD;
            case WEB_SERVICE: return ModifierTypeInfos.WEB_SERVICE;
            case WITH_SHARING: return ModifierTypeInfos.WITH_SHARING;
            case WITHOUT_SHARING: return ModifierTypeInfos.WITHOUT_SHARING;
            // Any keyword not listed above maps to INHERITED_SHARING.
            default: return ModifierTypeInfos.INHERITED_SHARING;
        }
    }
}
