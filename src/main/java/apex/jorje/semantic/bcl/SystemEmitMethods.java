/*
 * Prebuilt static calls into the runtime class named by RUNTIME, each pairing a method name with
 * its JVM descriptor for emitted code. call is package-private, so DmlOperation and other classes
 * of this package build further runtime calls the same way.
 */
package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

public final class SystemEmitMethods {
    /**
     * Internal JVM name with slashes, the form that instruction owners take, not a dotted Java
     * class name.
     */
    public static final String RUNTIME = "com/salesforce/api/runtime/ApexRuntime";

    public static final AsmMethod CLONE_OBJECT = call("cloneObject", "(Ljava/lang/Object;)Ljava/lang/Object;");
    public static final AsmMethod DEBUG = call("debug", "(Ljava/lang/Object;)V");
    public static final AsmMethod EQUALS = call("equals", "(Ljava/lang/Object;Ljava/lang/Object;)Z");
    public static final AsmMethod COMPARE = call("compare", "(Ljava/lang/Object;Ljava/lang/Object;)I");
    /**
     * The descriptor takes a String and an Object array and returns the runtime's own List type.
     */
    public static final AsmMethod QUERY = call("query", "(Ljava/lang/String;[Ljava/lang/Object;)Lcom/salesforce/api/System/List;");
    public static final AsmMethod ENSURE_TEST_CONTEXT = call("ensureTestContext", "(Ljava/lang/Boolean;)V");
    public static final AsmMethod GET_EXTERNAL_LABEL =
        call("getExternalLabel", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    public static final AsmMethod GET_TRIGGER_VARIABLE =
        call("getTriggerVariable", "(Ljava/lang/String;)Ljava/lang/Object;");
    /**
     * Both push variants return an Object, which is the type POP_SYSTEM_MODE_INHERIT takes as its
     * argument.
     */
    public static final AsmMethod PUSH_SYSTEM_MODE_INHERIT =
        call("pushSystemModeInherit", "(Ljava/lang/String;)Ljava/lang/Object;");
    public static final AsmMethod PUSH_SYSTEM_MODE_INHERIT_GLOBAL_WEBSERVICE =
        call("pushSystemModeInheritGlobalWebService", "(Ljava/lang/String;)Ljava/lang/Object;");
    public static final AsmMethod POP_SYSTEM_MODE_INHERIT = call("popSystemModeInherit", "(Ljava/lang/Object;)V");
    public static final AsmMethod PUSH_TRANSPARENT_FRAME = call("pushTransparentFrame", "()V");
    public static final AsmMethod POP_TRANSPARENT_FRAME = call("popTransparentFrame", "()V");
    public static final AsmMethod SETUP_TEST_LIMITS = call("setupTestLimits", "()V");
    public static final AsmMethod THROW_CAUSE_ALREADY_SET = call("throwCauseAlreadySet", "()V");

    private SystemEmitMethods() {
    }

    /**
     * Every call built here uses INVOKESTATIC on RUNTIME, so the descriptor lists only the
     * arguments and has no receiver.
     */
    static AsmMethod call(String name, String descriptor) {
        return new AsmMethod(Opcodes.INVOKESTATIC, RUNTIME, name, descriptor);
    }
}
