/*
 * Reads each access answer from the loaded properties. The key is either the method's own name or
 * a prefix such as permission., package., staticResource. or lightningWebComponent. followed by
 * the argument. Keys here match case exactly, and arguments that are not part of a key are
 * ignored. Capability validation returns no errors, the SOQL parser choice is fixed at the new
 * one, and swallowed exceptions are printed to standard error.
 */
package host;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the host platform's access evaluator: each answer comes from a small properties
 * file whose keys are the method names (`hasPrivateApi=true`, `permission.<org permission>=true`);
 * every permission and flag is off unless the file sets it, but isWithSharingByDefaultEnabled is on
 * unless set to false.
 */
public class SettingsAccessEvaluator implements AccessEvaluator {
    private final Properties settings;

    public SettingsAccessEvaluator(Properties settings) {
        this.settings = settings;
    }

    public static SettingsAccessEvaluator load(Path file) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            settings.load(reader);
        }
        return new SettingsAccessEvaluator(settings);
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(settings.getProperty(key));
    }

    @Override
    public boolean hasPermission(PlaceholderOrgPerm placeholder) {
        return flag("permission." + placeholder);
    }

    @Override
    public boolean hasPermissionForPermGuard(Namespace namespace, String permissionName) {
        return flag("permission." + permissionName);
    }

    @Override
    public boolean hasPrivateApi() {
        return flag("hasPrivateApi");
    }

    @Override
    public boolean hasLocalizedTranslation() {
        return flag("hasLocalizedTranslation");
    }

    @Override
    public boolean hasInternalSfdc() {
        return flag("hasInternalSfdc");
    }

    @Override
    public boolean isTrustedApplication(TypeInfo type) {
        return flag("isTrustedApplication");
    }

    @Override
    public boolean isReservedNamespace(Namespace namespace) {
        return flag("isReservedNamespace");
    }

    @Override
    public boolean isReservedNamespace(Namespace namespace, boolean applyAdditionalHotfixReserved) {
        return flag("isReservedNamespace");
    }

    @Override
    public boolean isAccessibleSystemNamespace(Namespace namespace) {
        return flag("isAccessibleSystemNamespace");
    }

    @Override
    public boolean isAccessibleOrTrustedNamespace(Namespace namespace) {
        return flag("isAccessibleOrTrustedNamespace");
    }

    @Override
    public boolean isNamespaceGuardNamespace(Namespace namespace) {
        return flag("isNamespaceGuardNamespace");
    }

    @Override
    public boolean hasNamespaceGuardedAccess(Namespace namespace, String permission) {
        return flag("permission." + permission);
    }

    @Override
    public boolean isRunningTests() {
        return flag("isRunningTests");
    }

    @Override
    public boolean isReallyRunningTests() {
        return flag("isReallyRunningTests");
    }

    @Override
    public boolean isSfdc() {
        return flag("isSfdc");
    }

    @Override
    public boolean hasApexParameterizedTypes() {
        return flag("hasApexParameterizedTypes");
    }

    @Override
    public boolean isValidPackageVersion(String packageNamespace, StructuredVersion version) {
        return flag("isValidPackageVersion");
    }

    @Override
    public boolean isManagedPackageInstalled(String packageNamespace) {
        return flag("package." + packageNamespace);
    }

    @Override
    public boolean isSetupEntityVisibleToType(SObjectTypeInfo setupEntity, TypeInfo type) {
        return flag("isSetupEntityVisibleToType");
    }

    @Override
    public boolean hasConnectDeserializer(TypeInfo type) {
        return flag("hasConnectDeserializer");
    }

    @Override
    public boolean hasRemoteAction(TypeInfo type) {
        return flag("hasRemoteAction");
    }

    @Override
    public boolean hasRemoteActionPerm() {
        return flag("hasRemoteActionPerm");
    }

    @Override
    public boolean isGlobalComponent(TypeInfo type) {
        return flag("isGlobalComponent");
    }

    @Override
    public boolean useTestValueForAnonymousScriptLengthLimit() {
        return flag("useTestValueForAnonymousScriptLengthLimit");
    }

    @Override
    public boolean isSecondGenerationPackage(String namespace) {
        return flag("isSecondGenerationPackage");
    }

    @Override
    public boolean doesStaticResourceExist(String name) {
        return flag("staticResource." + name);
    }

    @Override
    public boolean doesLightningWebComponentExist(String name) {
        return flag("lightningWebComponent." + name);
    }

    @Override
    public List<String> validateTypeWithCapabilityMetadata(MethodInfo method, String name) {
        return ImmutableList.of();
    }

    @Override
    public ParserEngine.SoqlParserType getSoqlParserType() {
        return ParserEngine.SoqlParserType.NEW;
    }

    @Override
    public void reportSwallowedException(String source, String message, Exception ex) {
        System.err.println(source + ": " + message + ": " + ex);
    }

    @Override
    public boolean isWithSharingByDefaultEnabled() {
        return !"false".equals(settings.getProperty("isWithSharingByDefaultEnabled"));
    }
}
