/*
 * Resolves a type's effective sharing behaviour by walking up its super-type chain. The first
 * explicit sharing modifier found decides the result, checked in the order with, without, then
 * inherited. The flag chooses legacy resolution, which ends in INHERIT, or with-sharing-by-default
 * resolution. In that mode the fallback at the end of the chain becomes WITH once a qualifying
 * type has been seen. The calculator holds no state, and one shared instance serves all callers.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.compiler.SourceInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

public class SharingTypeCalculator {

    private static final SharingTypeCalculator INSTANCE = new SharingTypeCalculator();

    private SharingTypeCalculator() {
    }

    public static SharingTypeCalculator get() {
        return INSTANCE;
    }

    /**
     * The mode is carried down the recursion and decides only what is returned when the chain ends
     * without an explicit modifier.
     */
    private enum PropagationMode {WITH_SHARING_BY_DEFAULT, INHERIT_BY_DEFAULT}

    // Walks the type and its super types for an explicit sharing modifier. When with-sharing-by-default is
    // enabled, a hierarchy without an explicit modifier that contains a qualifying type resolves to WITH;
    // otherwise it resolves to INHERIT.
    public SharingType resolve(TypeInfo type, boolean isWithSharingByDefaultEnabled) {
        if (isWithSharingByDefaultEnabled) {
            return resolveWithSharingByDefault(type);
        }
        return legacyResolve(type);
    }

    private SharingType legacyResolve(TypeInfo type) {
        if (type == null) {
            // No sharing modifier anywhere in the hierarchy: inherit.
            return SharingType.INHERIT;
        }

        // The recursion reads parents().superType(), so parents must already be resolved. The
        // assert enforces this only when assertions are enabled.
        assert type.parents().isResolved() : "can't resolve sharing type if parents are not resolved";

        // Because of the check order, a type carrying both with and without sharing resolves to
        // WITH.
        return type.getModifiers().has(ModifierTypeInfos.WITH_SHARING)
                ? SharingType.WITH
                : type.getModifiers().has(ModifierTypeInfos.WITHOUT_SHARING)
                ? SharingType.WITHOUT
                : type.getModifiers().has(ModifierTypeInfos.INHERITED_SHARING)
                ? SharingType.EXPLICIT_INHERIT
                : legacyResolve(type.parents().superType());
    }

    private SharingType resolveWithSharingByDefault(TypeInfo type) {
        // The starting mode comes from the type itself, and each super type can switch it during
        // the walk.
        return isWithSharingByDefaultType(type)
                ? resolveWithSharingByDefault(type, PropagationMode.WITH_SHARING_BY_DEFAULT)
                : resolveWithSharingByDefault(type, PropagationMode.INHERIT_BY_DEFAULT);
    }

    private boolean isWithSharingByDefaultType(TypeInfo type) {
        // All five conditions must hold: code-unit details exist, the unit is Apex-source-based,
        // it is not a trigger, its source type is DB, and its version is at least V262. Any
        // failure means the type does not qualify.
        return type.getCodeUnitDetails() != null
                && type.getCodeUnitDetails().isApexSourceBased()
                && type.getUnitType() != UnitType.TRIGGER
                && type.getCodeUnitDetails().getSourceType() == SourceInfo.SourceType.DB
                && type.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(Version.V262);
    }

    private SharingType resolveWithSharingByDefault(TypeInfo type, PropagationMode propagationMode) {
        if (type == null) {
            return propagationMode == PropagationMode.WITH_SHARING_BY_DEFAULT ? SharingType.WITH : SharingType.INHERIT;
        }

        assert type.parents().isResolved() : "can't resolve sharing type if parents are not resolved";

        // Once a qualifying type is passed, the mode stays WITH_SHARING_BY_DEFAULT for the rest of
        // the walk. For example, in a chain A, then qualifying B, then C, none of them marked, A
        // starts in INHERIT_BY_DEFAULT, B switches the mode, and the end of the chain returns
        // WITH.
        return type.getModifiers().has(ModifierTypeInfos.WITH_SHARING)
                ? SharingType.WITH
                : type.getModifiers().has(ModifierTypeInfos.WITHOUT_SHARING)
                ? SharingType.WITHOUT
                : type.getModifiers().has(ModifierTypeInfos.INHERITED_SHARING)
                ? SharingType.EXPLICIT_INHERIT
                : resolveWithSharingByDefault(type.parents().superType(),
                isWithSharingByDefaultType(type) ? PropagationMode.WITH_SHARING_BY_DEFAULT : propagationMode);
    }
}
