package apex.jorje.semantic.bcl;

import com.google.common.base.Preconditions;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * A method call to emit: a static method of the host's runtime, or an invoke on a JVM or user
 * type. The stack effect follows from the descriptor; class files are written with computed maxes.
 */
public final class AsmMethod {
    private final int opcode;
    private final String owner;
    private final String name;
    private final String descriptor;

    /**
     * @param opcode INVOKESTATIC, INVOKEVIRTUAL, INVOKESPECIAL or INVOKEINTERFACE
     * @param owner  internal name of the owning class, e.g. {@code java/lang/Throwable}
     */
    public AsmMethod(int opcode, String owner, String name, String descriptor) {
        Preconditions.checkArgument(opcode >= Opcodes.INVOKEVIRTUAL && opcode <= Opcodes.INVOKEINTERFACE,
            "not an invoke opcode: %s", opcode);
        this.opcode = opcode;
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    public void accept(MethodVisitor visitor) {
        visitor.visitMethodInsn(opcode, owner, name, descriptor, opcode == Opcodes.INVOKEINTERFACE);
    }
}
