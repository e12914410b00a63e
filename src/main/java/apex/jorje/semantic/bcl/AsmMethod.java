/*
 * Holds one method-call instruction (opcode, owner, name and descriptor) and replays it into an
 * ASM MethodVisitor.
 */
package apex.jorje.semantic.bcl;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class AsmMethod {
    private final int opcode;
    private final String owner;
    private final String name;
    private final String descriptor;

    public AsmMethod(int opcode, String owner, String name, String descriptor) {
        this.opcode = opcode;
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    public void accept(MethodVisitor visitor) {
        // The interface flag is true only for INVOKEINTERFACE, since ASM needs it to mark the
        // owner as an interface.
        visitor.visitMethodInsn(opcode, owner, name, descriptor, opcode == Opcodes.INVOKEINTERFACE);
    }
}
