package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Objects;

/**
 * Static checks for whether an Apex type or member can be seen from another type, based on
 * visibility modifiers, sfdc_only, private_api and allow_certified_apex annotations, and package
 * membership.
 */
public class VisibilityUtil {
    /**
     * Ranks visibility as global 4, public 3, protected 2 and anything else 0; isLowerForOverride
     * compares these values, so their order matters more than the numbers themselves.
     */
    public static int getScore(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return 4;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)){
            return 3;
        }
        if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return 2;
        }
        return 0;
    }

    /**
     * Checks from widest to narrowest, so a group holding both GLOBAL and PUBLIC reports GLOBAL;
     * with none of the three it falls back to PRIVATE.
     */
    public static ModifierTypeInfo getHighestVisibilityModifier(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return ModifierTypeInfos.GLOBAL;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return ModifierTypeInfos.PUBLIC;
        }
        if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return ModifierTypeInfos.PROTECTED;
        }
        return ModifierTypeInfos.PRIVATE;
    }

    /**
     * True when the child is less visible than the parent, for example a protected child (2) under
     * a public parent (3). Global and public children of a global parent both pass, because 4 is
     * lowered to 3 first.
     */
    public static boolean isLowerForOverride(ModifierGroup parent, ModifierGroup child) {
        int parentScore = getScore(parent);
        int childScore = getScore(child);

        // A global parent counts as public, so a public override is allowed
        if (parentScore == 4) {
            parentScore = 3;
        }

        return parentScore > childScore;
    }

    // Main Code Check: We're looking to see if an sfdc_only class can be USED
    public static boolean isTypeSfdcOnlyVisible(SymbolResolver symbols, TypeInfo referencingType, TypeInfo targetType) {
        // if we're not "sfdc_only" then no permissions required
        if (!targetType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)) {
            return true;
        }

        // Only sfdc_only targets reach this line, and they are usable only from trusted code or
        // when the evaluator reports internal sfdc access.
        return isApexTrusted(symbols.getAccessEvaluator(), referencingType);
    }

    /**
     * Trusted code units pass without consulting the evaluator.
     */
    static boolean isApexTrusted(AccessEvaluator accessEvaluator, TypeInfo type) {
        // if we're special OOB apex, then we're always allowed.
        if (type.getCodeUnitDetails().isTrusted()) {
            return true;
        }

        return accessEvaluator.hasInternalSfdc();
    }

    // Main Code Check: We're looking to see if a sfdc_only member can be USED
    static boolean isMemberSfdcOnlyVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType,
                                           TypeInfo memberDefiningType, ModifierGroup memberModifiers,
                                           JavaSfdcOnlyAnnotation methodJavaSfdcOnlyAnnotation) {

        // An explicit Java-side annotation decides the result alone; the type-level and
        // modifier-based checks below are skipped.
        if (methodJavaSfdcOnlyAnnotation != null) {
                // The testing restrictions come first, so they deny access even when the context
                // is sfdc or has internal access.
                if(methodJavaSfdcOnlyAnnotation.isAllowOnlyInTesting() && !accessEvaluator.isRunningTests()) {
                    return false;
                }

                if(methodJavaSfdcOnlyAnnotation.isAllowOnlyInRealTesting() && !accessEvaluator.isReallyRunningTests()) {
                    return false;
                }


                // After the testing restrictions, any sfdc context is allowed no matter which
                // allow flags are set.
                if(accessEvaluator.isSfdc()) {
                    return true;
                }

                if(methodJavaSfdcOnlyAnnotation.isAllowTesting() && accessEvaluator.isRunningTests()) {
                    return true;
                }

                if(methodJavaSfdcOnlyAnnotation.isAllowInternalSfdc() && accessEvaluator.hasInternalSfdc()) {
                    return true;
                }

                if(methodJavaSfdcOnlyAnnotation.isAllowTrustedApplications() && accessEvaluator.isTrustedApplication(referencingType)) {
                    return true;
                }

                if(methodJavaSfdcOnlyAnnotation.isAllowInApexFiles() && accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())) {
                    return true;
                }
                // Private access needs all three: the allowPrivate flag, the private API
                // permission and localized translation.
                if(methodJavaSfdcOnlyAnnotation.isAllowPrivate() && accessEvaluator.hasPrivateApi() && accessEvaluator.hasLocalizedTranslation()) {
                    return true;
                }

                // No allow flag matched, so an annotated member is denied by default.
                return false;

        } else {
            // The member (whether that be method, field, etc...) may or may not have a @sfdc_only.
            // Either way, we check if the defining type (the "declaring class", i.e. class that declares
            // the method) is sfdc_only and if so, if the member is marked sfdc_only.

            // if the parent is sfdc_only AND we're not trusted AND the member is not explicitly opted out of sfdc_only, then we can evaluate to false
            if (memberDefiningType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY) && !isApexTrusted(accessEvaluator, referencingType) &&
                    !StandardAnnotationsUtil.isSfdcOnlyExplicitlyDisabled(memberModifiers)) {
                // A member that explicitly opts out of sfdc_only stays usable even when its
                // declaring type is sfdc_only.
                return false;
            }

            // If the member is explicitly sfdc_only AND we're not trusted, then we can evaluate to false
            if (StandardAnnotationsUtil.isSfdcOnlyEnabled(memberModifiers) && !isApexTrusted(accessEvaluator, referencingType)) {
                // This runs even when the declaring type is not sfdc_only, so marking a member
                // sfdc_only restricts it on its own.
                return false;
            }
        }

        return true;
    }

    // Main Code Check: We're looking to see if an private_api method can be USED
    public static boolean isMethodPrivateApiVisible(AccessEvaluator accessEvaluator, ModifierGroup methodModifiers, ModifierGroup methodDefiningTypeModifiers) {
        // && binds tighter than ||, so this reads as (neither the method nor its type is
        // private_api) or the private API permission is granted.
        return (!methodModifiers.has(AnnotationTypeInfos.PRIVATE_API)) && !methodDefiningTypeModifiers.has(AnnotationTypeInfos.PRIVATE_API) ||
                accessEvaluator.hasPermission(PlaceholderOrgPerm.PRIVATE_API);
    }

    // Main Code Check: We're looking to see if an allow_certified_apex method can be USED
    static boolean isMethodAllowCertifiedApexVisible(TypeInfo referencingType, AccessEvaluator accessEvaluator, ModifierGroup methodModifiers, ModifierGroup methodDefiningTypeModifiers) {
        // Same grouping as the private_api check: usable when neither the method nor its type is
        // marked, or when the referencing type is a trusted application.
        return (!methodModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX)) && !methodDefiningTypeModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX) ||
                accessEvaluator.isTrustedApplication(referencingType);
    }

    /**
     * The accessEvaluator parameter is not read. An empty or null namespace never counts as
     * shared, so unnamespaced types never take the package-id comparison.
     */
    private static boolean haveSameNamespace(TypeInfo referencingType,
                                             TypeInfo memberDefiningType,
                                             AccessEvaluator accessEvaluator) {
        /*Extra check to not allow empty or null namespace*/
        boolean sameNsAndNotEmpty = (Namespace.equals(referencingType, memberDefiningType) &&
                !Namespace.isEmptyOrNull(memberDefiningType.getNamespace()));

        return sameNsAndNotEmpty;
    }

    /*
     * When a second generation package is involved, types sharing a non-empty namespace
     * are only visible to each other if they belong to the same package.
     */
    static boolean isTypeVisibleInPackaging(AccessEvaluator accessEvaluator,
                                            TypeInfo referencingType,
                                            TypeInfo targetType) {
        final boolean isRefier2GP = accessEvaluator.isSecondGenerationPackage(
                referencingType.getCodeUnitDetails().getAllPackageId());
        final boolean isTargetInExternalPackage = accessEvaluator.isSecondGenerationPackage(
                targetType.getCodeUnitDetails().getAllPackageId());
        if (isRefier2GP || isTargetInExternalPackage) {
            // Mocked referencing types and trusted targets skip the package-id check and compare
            // only namespaces.
            if (referencingType.getCodeUnitDetails().isMocked()) {
                return Namespace.equals(referencingType, targetType);
            }
            if (targetType.getCodeUnitDetails().isTrusted()) {
                return Namespace.equals(referencingType, targetType);
            }
            if (haveSameNamespace(referencingType, targetType, accessEvaluator)) {
                // Package ids are compared with Objects.equals, so two null ids count as the same
                // package.
                return Objects.equals(
                        referencingType.getCodeUnitDetails().getAllPackageId(),
                        targetType.getCodeUnitDetails().getAllPackageId()
                );
            } else {
                return Namespace.equals(referencingType, targetType);
            }
        }
        // Outside second generation packages only the namespaces are compared
        return Namespace.equals(referencingType, targetType);

    }

    /*
     * @param referencingType is the type that refers to the member
     * @param memberDefiningType is the type of the target member
     *
     * When a second generation package is involved, members of types sharing a non-empty
     * namespace are only visible if both types belong to the same package.
     */
    static boolean isMemberVisibleInPackaging(AccessEvaluator accessEvaluator,
                                              TypeInfo referencingType,
                                              TypeInfo memberDefiningType) {
        final boolean isRefier2GP = accessEvaluator.isSecondGenerationPackage(
                referencingType.getCodeUnitDetails().getAllPackageId());
        final boolean isTargetInExternalPackage = accessEvaluator.isSecondGenerationPackage(
                memberDefiningType.getCodeUnitDetails().getAllPackageId());
        if (isRefier2GP || isTargetInExternalPackage) {

            if (referencingType.getCodeUnitDetails().isMocked()) {
                // The same rules as isTypeVisibleInPackaging, but namespaces are compared with
                // equalsGlobal instead of Namespace.equals.
                return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
            }
            if (memberDefiningType.getCodeUnitDetails().isTrusted()) {
                return memberDefiningType.getNamespace().equalsGlobal(referencingType.getNamespace());
            }
            if (haveSameNamespace(referencingType, memberDefiningType, accessEvaluator)) {
                // Same non-empty namespace: both types must belong to the same package
                return Objects.equals(
                        referencingType.getCodeUnitDetails().getAllPackageId(),
                        memberDefiningType.getCodeUnitDetails().getAllPackageId()
                );
            } else {
                return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
            }
        } else {
            /*
                Outside second generation packages a member can be accessed if the namespaces match.
            */
            return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
        }
    }
}
