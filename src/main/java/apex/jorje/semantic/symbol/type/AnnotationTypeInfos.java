package apex.jorje.semantic.symbol.type;

/**
 * The annotations the compiler knows; TypeInfoTables.ANNOTATION_TYPES finds them by name.
 */
public final class AnnotationTypeInfos {
    public static final ModifierOrAnnotationTypeInfo IS_TEST = annotation("IsTest",
            new AnnotationProperty("SeeAllData", false, null),
            new AnnotationProperty("isParallel", false, null),
            new AnnotationProperty("OnInstall", false, null));
    public static final ModifierOrAnnotationTypeInfo TEST_SETUP = annotation("TestSetup");
    public static final ModifierOrAnnotationTypeInfo TEST_VISIBLE = annotation("TestVisible");
    public static final ModifierOrAnnotationTypeInfo INTEGRATION_TEST = annotation("IntegrationTest");
    public static final ModifierOrAnnotationTypeInfo DEPRECATED = annotation("Deprecated");
    public static final ModifierOrAnnotationTypeInfo NAMESPACE_ACCESSIBLE = annotation("NamespaceAccessible");
    /**
     * {@code @SfdcOnly} or {@code @SfdcOnly(value=false)}, which opts a member out again.
     */
    public static final ModifierOrAnnotationTypeInfo SFDC_ONLY = annotation("SfdcOnly",
            new AnnotationProperty("value", false, null));
    public static final ModifierOrAnnotationTypeInfo PRIVATE_API = annotation("PrivateApi");
    public static final ModifierOrAnnotationTypeInfo ALLOW_CERTIFIED_APEX = annotation("AllowCertifiedApex");

    private AnnotationTypeInfos() {
    }

    private static ModifierOrAnnotationTypeInfo annotation(String name, AnnotationProperty... properties) {
        return new ModifierOrAnnotationTypeInfo(name, true, true, properties);
    }
}
