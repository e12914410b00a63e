package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

// Super calls on this, so that generated methods of the same name never call themselves.
public final class ThrowableEmitMethods {
    public static final AsmMethod GET_CAUSE = throwable("getCause", "()Ljava/lang/Throwable;");
    public static final AsmMethod INIT_CAUSE = throwable("initCause", "(Ljava/lang/Throwable;)Ljava/lang/Throwable;");

    private ThrowableEmitMethods() {
    }

    private static AsmMethod throwable(String name, String descriptor) {
        // INVOKESPECIAL binds to Throwable's own method and does not dispatch to overrides in the
        // generated class.
        return new AsmMethod(Opcodes.INVOKESPECIAL, "java/lang/Throwable", name, descriptor);
    }
}
