package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Answers the compiler's questions about org permissions, namespaces, packages and test context;
 * implementations decide each answer, and the compiler only reads them.
 */
public interface AccessEvaluator {

    // Evaluates whether the given permission check would succeed in the context.
    boolean hasPermission(PlaceholderOrgPerm placeholder);

    // Evaluates whether the given permission check would succeed for @RequiredPermission annotations
    // in the given namespace with the given permission name.
    boolean hasPermissionForPermGuard(Namespace namespace, String permissionName);

    // Whether the private API is accessible.
    boolean hasPrivateApi();

    // Whether localized translations are available.
    boolean hasLocalizedTranslation();

    // Whether internal sfdc access is available.
    boolean hasInternalSfdc();

    // Check if the given type has platform trusted access.
    boolean isTrustedApplication(TypeInfo type);

    // Checks if the given namespace is reserved.
    boolean isReservedNamespace(Namespace namespace);

    /**
     * Checks if the given namespace is reserved.
     *
     * @param applyAdditionalHotfixReserved whether additional hotfix-reserved namespaces are also considered
     */
    @SfdcCalled
    boolean isReservedNamespace(Namespace namespace, boolean applyAdditionalHotfixReserved);

    // Checks if the given namespace is an accessible system namespace
    boolean isAccessibleSystemNamespace(Namespace namespace);

    // Checks if the given namespace is accessible or trusted
    boolean isAccessibleOrTrustedNamespace(Namespace namespace);

    // Checks if the given namespace is a namespace guard namespace
    boolean isNamespaceGuardNamespace(Namespace namespace);

    // Checks if the given namespace has namespace guarded access for the given permission
    boolean hasNamespaceGuardedAccess(Namespace namespace, String permission);

    // Whether or not we are in the context of running tests.
    boolean isRunningTests();
    /**
     * Kept apart from isRunningTests, so an implementation may report the two differently; callers
     * must pick the one whose meaning they need.
     */
    boolean isReallyRunningTests();

    // Does this evaluator represent an sfdc environment
    boolean isSfdc();

    // Whether parameterized Apex types are supported
    boolean hasApexParameterizedTypes();

    // Whether the given version of the given package is valid
    boolean isValidPackageVersion(String packageNamespace, StructuredVersion version);

    // Is the given package installed as a managed package in this org?
    boolean isManagedPackageInstalled(String packageNamespace);

    // Whether the given setup entity is visible to the given type
    boolean isSetupEntityVisibleToType(SObjectTypeInfo setupEntity, TypeInfo type);

    // Whether the given type has a Connect deserializer
    boolean hasConnectDeserializer(TypeInfo type);

    // Whether the given type has a remote action
    boolean hasRemoteAction(TypeInfo type);

    // Whether the remote action permission is granted
    boolean hasRemoteActionPerm();

    // Whether the given type is a global component
    boolean isGlobalComponent(TypeInfo type);

    /**
     * Defaults to false, so person account API support stays off unless an implementation
     * overrides this.
     */
    default boolean hasPersonAccountApiAvailable() { return false; }

    // Whether the test value is used for the anonymous script length limit
    boolean useTestValueForAnonymousScriptLengthLimit();

    /**
     * Has no default, so every implementation must say whether the named namespace belongs to a
     * second generation package.
     */
    boolean isSecondGenerationPackage(String namespace);

    // Whether to allow identifiers in switch statements
    default boolean allowIdentifiersInSwitch() { return false; }

    /**
     * Defaults to false; only an implementation that overrides it turns this mode on.
     */
    default boolean isHammer() { return false; }

    // Check that static resource with the given name exists in this org
    boolean doesStaticResourceExist(String name);

    // Check that lightning web component with the given name exists in this org
    boolean doesLightningWebComponentExist(String name);

    // Validates the type of the given method against capability metadata, returning any errors
    List<String> validateTypeWithCapabilityMetadata(MethodInfo method, String name);

    // The SOQL parser to use
    ParserEngine.SoqlParserType getSoqlParserType();

    // Reports an exception that was swallowed
    void reportSwallowedException(String source, String message, Exception ex);

    /**
     * Unlike the other defaults this one is true, so with sharing by default is on unless an
     * implementation turns it off.
     */
    default boolean isWithSharingByDefaultEnabled() { return true; }
}
