package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/**
 * Static methods of the host's runtime class {@link #RUNTIME} that emitted code calls.
 */
public final class SystemEmitMethods {
    /** Internal name of the host's runtime class. */
    public static final String RUNTIME = "com/salesforce/api/runtime/ApexRuntime";

    /** (Object) -> Object: a copy of the object; the generated clone returns it. */
    public static final AsmMethod CLONE_OBJECT = call("cloneObject", "(Ljava/lang/Object;)Ljava/lang/Object;");
    /** (Object) -> void: System.debug. */
    public static final AsmMethod DEBUG = call("debug", "(Ljava/lang/Object;)V");
    /** (Boolean isTest) -> void: fails unless tests are running. */
    /** (Object, Object) -> boolean: Apex equality (==): strings without regard to case, numbers by value. */
    public static final AsmMethod EQUALS = call("equals", "(Ljava/lang/Object;Ljava/lang/Object;)Z");
    /** (Object, Object) -> int: Apex order (< > <= >=), negative, zero or positive. */
    public static final AsmMethod COMPARE = call("compare", "(Ljava/lang/Object;Ljava/lang/Object;)I");
    /** (String query) -> List: the records a SOQL query selects. */
    public static final AsmMethod QUERY = call("query", "(Ljava/lang/String;)Lcom/salesforce/api/System/List;");
    public static final AsmMethod ENSURE_TEST_CONTEXT = call("ensureTestContext", "(Ljava/lang/Boolean;)V");
    /** (String namespace, String name) -> String, both lower case. */
    public static final AsmMethod GET_EXTERNAL_LABEL =
        call("getExternalLabel", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    /** (String name) -> Object: a variable of the running trigger, such as new or isinsert. */
    public static final AsmMethod GET_TRIGGER_VARIABLE =
        call("getTriggerVariable", "(Ljava/lang/String;)Ljava/lang/Object;");
    /** (String sharingType) -> Object: the previous mode, handed back to the pop. */
    public static final AsmMethod PUSH_SYSTEM_MODE_INHERIT =
        call("pushSystemModeInherit", "(Ljava/lang/String;)Ljava/lang/Object;");
    public static final AsmMethod PUSH_SYSTEM_MODE_INHERIT_GLOBAL_WEBSERVICE =
        call("pushSystemModeInheritGlobalWebService", "(Ljava/lang/String;)Ljava/lang/Object;");
    /** (Object previousMode) -> void. */
    public static final AsmMethod POP_SYSTEM_MODE_INHERIT = call("popSystemModeInherit", "(Ljava/lang/Object;)V");
    public static final AsmMethod PUSH_TRANSPARENT_FRAME = call("pushTransparentFrame", "()V");
    public static final AsmMethod POP_TRANSPARENT_FRAME = call("popTransparentFrame", "()V");
    public static final AsmMethod SETUP_TEST_LIMITS = call("setupTestLimits", "()V");
    /** () -> void: always throws; initCause was called on an exception that has a cause. */
    public static final AsmMethod THROW_CAUSE_ALREADY_SET = call("throwCauseAlreadySet", "()V");

    private SystemEmitMethods() {
    }

    static AsmMethod call(String name, String descriptor) {
        return new AsmMethod(Opcodes.INVOKESTATIC, RUNTIME, name, descriptor);
    }
}
