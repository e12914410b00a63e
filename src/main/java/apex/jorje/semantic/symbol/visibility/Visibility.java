package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

/**
 * Whether a type or method can be used from a referencing type. Anything inside the same
 * top-level type is visible; global and public follow the packaging rules of VisibilityUtil;
 * protected members are visible to subclasses; private and unmarked inner types and members only
 * inside their top-level type, or from test code when marked {@code @TestVisible}. A top-level
 * type without an access modifier counts as public. Types not from Apex source (built-ins and
 * host types) are always visible, and an unresolved type counts as visible, since it is reported
 * as unresolved instead.
 */
public final class Visibility {
    private Visibility() {
    }

    public enum ReferencedFromTestMethod {
        YES,
        NO
    }

    public enum CheckGenericTypeArguments {
        YES,
        NO
    }

    public static boolean isTypeVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, TypeInfo type,
                                        ReferencedFromTestMethod fromTest, CheckGenericTypeArguments checkArguments) {
        if (checkArguments == CheckGenericTypeArguments.YES) {
            for (TypeInfo argument : type.getTypeArguments()) {
                if (!isTypeVisible(accessEvaluator, referencingType, argument, fromTest, checkArguments)) {
                    return false;
                }
            }
        }
        TypeInfo root = GenericTypeInfoUtil.getRootType(type);
        if (!root.isResolved() || !root.getCodeUnitDetails().isApexSourceBased()
                || TypeInfoUtil.areTopLevelTypesSame(referencingType, root)) {
            return true;
        }
        TypeInfo enclosing = root.getEnclosingType();
        if (enclosing != null
                && !isTypeVisible(accessEvaluator, referencingType, enclosing, fromTest, CheckGenericTypeArguments.NO)) {
            return false;
        }
        ModifierGroup modifiers = root.getModifiers();
        if (modifiers.has(ModifierTypeInfos.GLOBAL) || modifiers.has(ModifierTypeInfos.PUBLIC)
                || enclosing == null && !modifiers.some(ModifierTypeInfos.PROTECTED, ModifierTypeInfos.PRIVATE)) {
            return VisibilityUtil.isTypeVisibleInPackaging(accessEvaluator, referencingType, root);
        }
        if (modifiers.has(ModifierTypeInfos.PROTECTED) && isSubclass(referencingType, enclosing)) {
            return true;
        }
        return isTestVisible(modifiers, fromTest);
    }

    public static boolean isMethodVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, MethodInfo method,
                                          ReferencedFromTestMethod fromTest) {
        TypeInfo definingType = method.getDefiningType();
        ModifierGroup modifiers = method.getModifiers();
        if (!VisibilityUtil.isMemberSfdcOnlyVisible(accessEvaluator, referencingType, definingType, modifiers, null)) {
            return false;
        }
        if (!definingType.getCodeUnitDetails().isApexSourceBased()
                || TypeInfoUtil.areTopLevelTypesSame(referencingType, definingType)) {
            return true;
        }
        if (modifiers.has(ModifierTypeInfos.GLOBAL) || modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return VisibilityUtil.isMemberVisibleInPackaging(accessEvaluator, referencingType, definingType);
        }
        if (modifiers.has(ModifierTypeInfos.PROTECTED) && isSubclass(referencingType, definingType)) {
            return true;
        }
        return isTestVisible(modifiers, fromTest);
    }

    /**
     * Whether the type, or a type enclosing it, extends or implements the ancestor.
     */
    private static boolean isSubclass(TypeInfo type, TypeInfo ancestor) {
        for (TypeInfo candidate : new EnclosingTypeIterable(type)) {
            if (TypeInfoUtil.isAncestor(candidate, ancestor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTestVisible(ModifierGroup modifiers, ReferencedFromTestMethod fromTest) {
        return fromTest == ReferencedFromTestMethod.YES && modifiers.has(AnnotationTypeInfos.TEST_VISIBLE);
    }
}
