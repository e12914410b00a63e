/*
 * Declares the built-in annotations as constants, each resolved and visible in bytecode, with the
 * properties it accepts.
 */
package apex.jorje.semantic.symbol.type;

public final class AnnotationTypeInfos {
    /**
     * IsTest accepts three optional properties; an annotation with no listed properties accepts
     * none.
     */
    public static final ModifierOrAnnotationTypeInfo IS_TEST = annotation("IsTest",
            new AnnotationProperty("SeeAllData", false),
            new AnnotationProperty("isParallel", false),
            new AnnotationProperty("OnInstall", false));
    public static final ModifierOrAnnotationTypeInfo TEST_SETUP = annotation("TestSetup");
    public static final ModifierOrAnnotationTypeInfo TEST_VISIBLE = annotation("TestVisible");
    public static final ModifierOrAnnotationTypeInfo INTEGRATION_TEST = annotation("IntegrationTest");
    public static final ModifierOrAnnotationTypeInfo TEAR_DOWN = annotation("TearDown");
    public static final ModifierOrAnnotationTypeInfo DEPRECATED = annotation("Deprecated");
    public static final ModifierOrAnnotationTypeInfo NAMESPACE_ACCESSIBLE = annotation("NamespaceAccessible");
    public static final ModifierOrAnnotationTypeInfo SFDC_ONLY = annotation("SfdcOnly",
            new AnnotationProperty("value", false));
    public static final ModifierOrAnnotationTypeInfo PRIVATE_API = annotation("PrivateApi");
    public static final ModifierOrAnnotationTypeInfo ALLOW_CERTIFIED_APEX = annotation("AllowCertifiedApex");
    /**
     * urlMapping is the only property among these annotations that is marked required.
     */
    public static final ModifierOrAnnotationTypeInfo REST_RESOURCE = annotation("RestResource",
            new AnnotationProperty("urlMapping", true));

    private AnnotationTypeInfos() {
    }

    /**
     * Both flags are true for every annotation made here; property names must be distinct, because
     * the constructor indexes them by name.
     */
    private static ModifierOrAnnotationTypeInfo annotation(String name, AnnotationProperty... properties) {
        return new ModifierOrAnnotationTypeInfo(name, true, true, properties);
    }
}
