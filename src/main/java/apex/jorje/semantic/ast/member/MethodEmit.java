/*
 * Writes one method into the class writer on top of the emitter's type stack. It computes access
 * flags and opens an ASM method visitor, then emits the modifiers with that visitor set as the
 * annotation target. It then pushes a method frame, requests each parameter's position, emits the
 * body and pops the frame. The push/pop pair brackets the body, so code emitted inside sees this
 * method on top of the method stack.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class MethodEmit implements Emit {
    private final MethodInfo methodInfo;
    private final Emit body;

    MethodEmit(MethodInfo methodInfo, Emit body) {
        this.methodInfo = methodInfo;
        this.body = body;
    }

    @Override
    public void emit(Emitter emitter) {
        Signature signature = methodInfo.getEmitSignature();
        ModifierGroup modifiers = methodInfo.getModifiers();
        boolean isStatic = methodInfo.isStatic();
        boolean isAbstract = modifiers.has(ModifierTypeInfos.ABSTRACT);
        // A static initializer gets only ACC_STATIC; every other method is public, plus static and
        // abstract as the method says. For example, an abstract instance method gets ACC_PUBLIC |
        // ACC_ABSTRACT.
        int access = "<clinit>".equals(signature.getName()) ? Opcodes.ACC_STATIC
            : Opcodes.ACC_PUBLIC | (isStatic ? Opcodes.ACC_STATIC : 0) | (isAbstract ? Opcodes.ACC_ABSTRACT : 0);
        MethodVisitor visitor = emitter.getTypeStack().peek().getClassWriter()
            .visitMethod(access, signature.getName(), signature.getDescriptor(), null, null);

        // The annotation visitor is set only while modifiers emit, so their annotations attach to
        // this method and to nothing emitted later.
        emitter.getAnnotationVisitor().set(visitor);
        modifiers.emit(emitter);
        emitter.getAnnotationVisitor().unset();

        // Abstract methods get no code section, so visitCode is skipped for them.
        if (!isAbstract) {
            visitor.visitCode();
        }
        // The emit signature can carry more parameter types than the declared parameters. For
        // example, 3 types against 2 parameters gives 1 hidden parameter, so an instance method's
        // frame starts counting at 1 + 1 = 2.
        int hiddenParameters = signature.getParameterTypes().size() - methodInfo.getParameters().size();
        emitter.getMethodStack().push(methodInfo, visitor, (isStatic ? 0 : 1) + hiddenParameters);
        // Positions are requested in declaration order, right after the frame is pushed and before
        // the body emits; the returned value is not used here.
        for (Parameter parameter : methodInfo.getParameters()) {
            parameter.getLocalInfo().getPosition(emitter);
        }
        body.emit(emitter);
        emitter.getMethodStack().pop();
    }
}
