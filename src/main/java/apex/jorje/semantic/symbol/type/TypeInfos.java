/*
 * Defines the built-in system types as constants, each built and resolved during class load. Most
 * go through builtIn, which sets the Apex and bytecode names, the system namespace and global-only
 * modifiers. value adds Object as the parent, and system derives the bytecode name under the
 * System package. Constants refer to earlier ones (OBJECT as a parent, STRING in constructors), so
 * their order in the class matters.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;

import com.google.common.collect.ImmutableList;

public final class TypeInfos {
    /**
     * Root of the hierarchy: NONE gives it no super type and no interfaces.
     */
    public static final TypeInfo OBJECT = builtIn("Object", "java/lang/Object")
            .setParents(ParentTable.NONE).buildResolved();
    /**
     * V is the JVM descriptor for void; no other constant here sets a type signature.
     */
    public static final TypeInfo VOID = builtIn("void", "void").setTypeSignature("V").buildResolved();
    public static final TypeInfo STRING = value("String", "java/lang/String");
    public static final TypeInfo BOOLEAN = value("Boolean", "java/lang/Boolean");
    public static final TypeInfo INTEGER = value("Integer", "java/lang/Integer");
    public static final TypeInfo LONG = value("Long", "java/lang/Long");
    public static final TypeInfo DOUBLE = value("Double", "java/lang/Double");
    public static final TypeInfo DECIMAL = value("Decimal", "java/math/BigDecimal");
    public static final TypeInfo DATE = value("Date", "java/time/LocalDate");
    public static final TypeInfo DATETIME = value("Datetime", "java/time/OffsetDateTime");
    public static final TypeInfo TIME = value("Time", "java/time/OffsetTime");
    public static final TypeInfo ID = system("Id");
    /**
     * The methods lambda receives the type being built, so the four constructors, taking (),
     * (String), (Exception) and (String, Exception), refer to Exception itself.
     */
    public static final TypeInfo EXCEPTION = builtIn("Exception", "com/salesforce/api/System/Exception")
            .setParents(ParentTable.of(OBJECT))
            .setMethods(type -> MethodTable.of(constructor(type), constructor(type, STRING),
                    constructor(type, type), constructor(type, STRING, type)))
            .buildResolved();
    public static final TypeInfo SOBJECT = system("SObject");
    public static final TypeInfo SYSTEM = system("System");
    /** Only as the trigger's newMap and oldMap, with get(key). */
    public static final TypeInfo MAP = system("Map");
    /**
     * Generic List with a single placeholder argument T. It is built directly as a GenericTypeInfo
     * instead of through builtIn, so the shared settings are repeated here.
     */
    public static final GenericTypeInfo LIST = GenericTypeInfo.builder()
            .setTypeArguments(ImmutableList.of(GenericTypeInfoFactory.createPlaceholder("T")))
            .setApexName("List")
            .setBytecodeName("com/salesforce/api/System/List")
            .setNamespace(Namespaces.SYSTEM)
            .setModifiers(ModifierGroups.ONLY_GLOBAL)
            .setParents(ParentTable.of(OBJECT))
            .buildResolved();

    private TypeInfos() {
    }

    /**
     * Returns an unfinished builder; each caller adds parents or methods before calling
     * buildResolved.
     */
    static StandardTypeInfoImpl.Builder builtIn(String apexName, String bytecodeName) {
        return StandardTypeInfoImpl.builder()
                .setApexName(apexName)
                .setBytecodeName(bytecodeName)
                .setNamespace(Namespaces.SYSTEM)
                .setModifiers(ModifierGroups.ONLY_GLOBAL);
    }

    /**
     * Builds an internally generated, global constructor named after the type's Apex name, with
     * the given types as hidden parameter types. Example: constructor(EXCEPTION, STRING) describes
     * Exception(String).
     */
    static MethodInfo constructor(TypeInfo type, TypeInfo... parameterTypes) {
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setConstructor()
                .setName(type.getApexName())
                .setHiddenParameterTypes(parameterTypes)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setGenerated(Generated.INTERNAL)
                .build();
    }

    /**
     * Built-in type with Object as its only parent and no interfaces, already resolved.
     */
    private static TypeInfo value(String apexName, String bytecodeName) {
        return builtIn(apexName, bytecodeName).setParents(ParentTable.of(OBJECT)).buildResolved();
    }

    /**
     * Example: system("Id") gives the bytecode name com/salesforce/api/System/Id.
     */
    private static TypeInfo system(String apexName) {
        return value(apexName, "com/salesforce/api/System/" + apexName);
    }
}
