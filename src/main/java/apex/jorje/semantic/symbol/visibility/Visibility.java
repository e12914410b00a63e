/*
 * Decides whether a type or a method may be referenced from another type. Types are checked
 * argument by argument, then through their root type, enclosing types, access modifiers and
 * packaging. Methods go through the isMemberSfdcOnlyVisible check, then modifiers and packaging.
 * Both fall back to the shared protected-or-TestVisible rule, and both treat anything not from
 * Apex source, or inside the referrer's own top-level type, as visible.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.common.collect.MoreIterables;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

public final class Visibility {
    private Visibility() {
    }

    /**
     * Whether the reference comes from test code; only then can TestVisible grant access.
     */
    public enum ReferencedFromTestMethod {
        YES,
        NO
    }

    /**
     * YES makes isTypeVisible recurse into type arguments; enclosing types are always checked with
     * NO.
     */
    public enum CheckGenericTypeArguments {
        YES,
        NO
    }

    public static boolean isTypeVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, TypeInfo type,
                                        ReferencedFromTestMethod fromTest, CheckGenericTypeArguments checkArguments) {
        // One hidden argument hides the whole type. Example: List<Inner>, where Inner is not
        // visible, fails here before List itself is checked.
        if (checkArguments == CheckGenericTypeArguments.YES) {
            for (TypeInfo argument : type.getTypeArguments()) {
                if (!isTypeVisible(accessEvaluator, referencingType, argument, fromTest, checkArguments)) {
                    return false;
                }
            }
        }
        TypeInfo root = GenericTypeInfoUtil.getRootType(type);
        // Unresolved and non-source types are not judged further, and code in the same top-level
        // type sees all of its nested types.
        if (!root.isResolved() || !root.getCodeUnitDetails().isApexSourceBased()
                || TypeInfoUtil.areTopLevelTypesSame(referencingType, root)) {
            return true;
        }
        TypeInfo enclosing = root.getEnclosingType();
        // A nested type is hidden whenever its enclosing type is hidden, whatever its own
        // modifiers say.
        if (enclosing != null
                && !isTypeVisible(accessEvaluator, referencingType, enclosing, fromTest, CheckGenericTypeArguments.NO)) {
            return false;
        }
        ModifierGroup modifiers = root.getModifiers();
        // Global or public types, and top-level types with neither protected nor private, go on to
        // the packaging check. Example: a top-level class with no access modifier takes this
        // branch, but a nested one does not.
        if (modifiers.has(ModifierTypeInfos.GLOBAL) || modifiers.has(ModifierTypeInfos.PUBLIC)
                || enclosing == null && !modifiers.some(ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE)) {
            return VisibilityUtil.isTypeVisibleInPackaging(accessEvaluator, referencingType, root);
        }
        // Remaining types are visible only through the protected inheritance rule, checked against
        // the enclosing type, or through TestVisible when referenced from tests.
        return isProtectedOrTestVisible(modifiers, referencingType, enclosing, fromTest);
    }

    public static boolean isMethodVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, MethodInfo method,
                                          ReferencedFromTestMethod fromTest) {
        TypeInfo definingType = method.getDefiningType();
        ModifierGroup modifiers = method.getModifiers();
        // This check runs first, so a method that fails it is hidden even inside its own top-level
        // type.
        if (!VisibilityUtil.isMemberSfdcOnlyVisible(accessEvaluator, referencingType, definingType, modifiers, null)) {
            return false;
        }
        // Unlike isTypeVisible, the defining type's resolution state is not tested here.
        if (!definingType.getCodeUnitDetails().isApexSourceBased()
                || TypeInfoUtil.areTopLevelTypesSame(referencingType, definingType)) {
            return true;
        }
        // Methods have no top-level default: without global or public they depend on the protected
        // or TestVisible rule.
        if (modifiers.has(ModifierTypeInfos.GLOBAL) || modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return VisibilityUtil.isMemberVisibleInPackaging(accessEvaluator, referencingType, definingType);
        }
        return isProtectedOrTestVisible(modifiers, referencingType, definingType, fromTest);
    }

    private static boolean isProtectedOrTestVisible(ModifierGroup modifiers, TypeInfo referencingType, TypeInfo owner,
                                                    ReferencedFromTestMethod fromTest) {
        // the referencing type, or a type enclosing it, extends or implements the owner
        if (modifiers.has(ModifierTypeInfos.PROTECTED) && MoreIterables.ensureAny(
                new EnclosingTypeIterable(referencingType), candidate -> TypeInfoUtil.isAncestor(candidate, owner))) {
            return true;
        }
        // Also reached for protected members when no ancestor matched, so a protected member
        // marked TestVisible stays reachable from tests.
        return fromTest == ReferencedFromTestMethod.YES && modifiers.has(AnnotationTypeInfos.TEST_VISIBLE);
    }
}
