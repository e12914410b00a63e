package apex.jorje.semantic.bcl;

import org.objectweb.asm.Opcodes;

/**
 * The cause accessors of java.lang.Throwable, called as super calls on this, so that generated
 * methods of the same name never call themselves.
 */
public final class ThrowableEmitMethods {
    /** (this) -> Throwable. */
    public static final AsmMethod GET_CAUSE = throwable("getCause", "()Ljava/lang/Throwable;");
    /** (this, Throwable) -> Throwable (this). */
    public static final AsmMethod INIT_CAUSE = throwable("initCause", "(Ljava/lang/Throwable;)Ljava/lang/Throwable;");

    private ThrowableEmitMethods() {
    }

    private static AsmMethod throwable(String name, String descriptor) {
        return new AsmMethod(Opcodes.INVOKESPECIAL, "java/lang/Throwable", name, descriptor);
    }
}
