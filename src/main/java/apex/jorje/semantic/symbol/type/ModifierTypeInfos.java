/*
 * Holds one shared ModifierTypeInfo constant per Apex modifier keyword, each built once at class
 * load. Every constant except EXPLICIT_STATEMENT_EXECUTED is bytecode-visible. The private
 * constructor keeps the class from being instantiated.
 */
package apex.jorje.semantic.symbol.type;

public final class ModifierTypeInfos {
    public static final ModifierTypeInfo GLOBAL = visible("global");
    public static final ModifierTypeInfo PUBLIC = visible("public");
    public static final ModifierTypeInfo PROTECTED = visible("protected");
    public static final ModifierTypeInfo PRIVATE = visible("private");
    public static final ModifierTypeInfo STATIC = visible("static");
    public static final ModifierTypeInfo FINAL = visible("final");
    public static final ModifierTypeInfo ABSTRACT = visible("abstract");
    public static final ModifierTypeInfo VIRTUAL = visible("virtual");
    public static final ModifierTypeInfo OVERRIDE = visible("override");
    public static final ModifierTypeInfo TRANSIENT = visible("transient");
    public static final ModifierTypeInfo TEST_METHOD = visible("testMethod");
    public static final ModifierTypeInfo WEB_SERVICE = visible("webService");
    public static final ModifierTypeInfo WITH_SHARING = visible("withSharing");
    public static final ModifierTypeInfo WITHOUT_SHARING = visible("withoutSharing");
    public static final ModifierTypeInfo INHERITED_SHARING = visible("inheritedSharing");
    /**
     * This is the only constant built with bytecodeVisible false, so it calls the constructor
     * directly instead of going through visible().
     */
    public static final ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED =
            new ModifierTypeInfo("explicitStatementExecuted", false);

    private ModifierTypeInfos() {
    }

    /**
     * Shorthand for a modifier whose bytecodeVisible flag is true, with the given name as its Apex
     * name.
     */
    private static ModifierTypeInfo visible(String name) {
        return new ModifierTypeInfo(name, true);
    }
}
