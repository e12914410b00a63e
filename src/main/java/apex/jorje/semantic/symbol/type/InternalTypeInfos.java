/*
 * Defines fixed internal types in the System namespace; each is global and resolved and has Object
 * as its only parent. All but APEX_OBJECT keep the builder's default empty method and field
 * tables.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodTable;

public final class InternalTypeInfos {
    /**
     * The only constant given a method table: one constructor, created for this type when its
     * methods are first requested.
     */
    public static final InternalTypeInfo APEX_OBJECT = builder("System.ApexObject", "com/salesforce/api/System/ApexObject")
            .setMethods(type -> MethodTable.of(TypeInfos.constructor(type)))
            .buildResolved();
    public static final InternalTypeInfo APEX_EXCEPTION = create("System.Exception", "com/salesforce/api/System/Exception");
    public static final InternalTypeInfo THROWABLE = create("System.Throwable", "java/lang/Throwable");
    public static final InternalTypeInfo SYSTEM_PAGE_REFERENCE = create("System.PageReference", "com/salesforce/api/System/PageReference");
    public static final InternalTypeInfo APEX_PAGES_COMPONENT = create("ApexPages.Component", "com/salesforce/api/ApexPages/Component");
    public static final InternalTypeInfo SFDC_ADDITIONAL_TYPE = create("System.SfdcAdditionalInfo", "com/salesforce/api/System/SfdcAdditionalInfo");

    private InternalTypeInfos() {
    }

    private static InternalTypeInfo create(String apexName, String bytecodeName) {
        return builder(apexName, bytecodeName).buildResolved();
    }

    /**
     * Shared settings for every constant; a caller can change them before building, as APEX_OBJECT
     * does with its methods.
     */
    private static InternalTypeInfo.Builder builder(String apexName, String bytecodeName) {
        return InternalTypeInfo.builder()
                .setApexName(apexName)
                .setBytecodeName(bytecodeName)
                .setNamespace(Namespaces.SYSTEM)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setParents(ParentTable.of(TypeInfos.OBJECT));
    }
}
