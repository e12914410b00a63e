/*
 * Builds INVOKESPECIAL calls to a given type's constructor, deriving the descriptor from the
 * parameter types.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import org.objectweb.asm.Opcodes;

public final class ObjectEmitMethods {
    private ObjectEmitMethods() {
    }

    public static AsmMethod constructor(TypeInfo owner, TypeInfo... parameterTypes) {
        // The JVM names every constructor <init>, gives it a void return and requires
        // INVOKESPECIAL to call it.
        return new AsmMethod(Opcodes.INVOKESPECIAL, owner.getBytecodeName(), "<init>",
            SignatureFactory.create("<init>", TypeInfos.VOID, parameterTypes).getDescriptor());
    }
}
