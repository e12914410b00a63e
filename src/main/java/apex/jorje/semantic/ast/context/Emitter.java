/*
 * Holds the bytecode emission state for one compilation: a stack of types, a stack of methods, the
 * try/finally stack and the annotation holder. Instruction helpers write to the visitor of the top
 * method frame. Through `code()` they also count instructions, which TryCatchFinallyStack uses to
 * detect empty ranges and empty finally code. Returns, throws and GOTOs mark the frame
 * unreachable, and labels targeted by reachable jumps make it reachable again. Statement lines are
 * recorded in the top type's bitsets.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.util.Map;

public class Emitter {
    /**
     * Maps each box class to its primitive descriptor for `box` and `unbox`; only these four types
     * are present.
     */
    private static final Map<String, String> PRIMITIVES = ImmutableMap.of(
        "java/lang/Boolean", "Z",
        "java/lang/Integer", "I",
        "java/lang/Long", "J",
        "java/lang/Double", "D");

    private final ApexCompiler compiler;
    private final TypeStack typeStack = new TypeStack();
    private final MethodStack methodStack = new MethodStack();
    private final TryCatchFinallyStack tryCatchFinallyStack = new TryCatchFinallyStack(this);
    private final AnnotationVisitorHolder annotationVisitor = new AnnotationVisitorHolder();

    public Emitter(ApexCompiler compiler) {
        this.compiler = compiler;
    }

    public TypeInfo getType() {
        return typeStack.peek().getType();
    }

    public TypeStack getTypeStack() {
        return typeStack;
    }

    public CodeUnit getCodeUnit() {
        return compiler.getCodeUnit(getType());
    }

    public AccessEvaluator getAccessEvaluator() {
        return compiler.getInput().getAccessEvaluator();
    }

    public MethodStack getMethodStack() {
        return methodStack;
    }

    public TryCatchFinallyStack getTryCatchFinallyStack() {
        return tryCatchFinallyStack;
    }

    public AnnotationVisitorHolder getAnnotationVisitor() {
        return annotationVisitor;
    }

    public void emit(Location loc, int opcode) {
        // IRETURN through RETURN are six consecutive opcodes, so this range covers every return
        // form, from IRETURN to the void RETURN.
        boolean isReturn = opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN;
        if (isReturn) {
            // Open try ranges are closed and their finally code is emitted inline before the
            // return, so the return lies outside any protected range and the handler will not run
            // the finally code a second time.
            tryCatchFinallyStack.beforeReturn();
        }
        MethodStack.MethodFrame frame = code();
        frame.visitor.visitInsn(opcode);
        if (isReturn || opcode == Opcodes.ATHROW) {
            // Any code after this point counts as unreachable until a label that some reachable
            // jump targets.
            frame.reachable = false;
        }
        if (isReturn) {
            // Ranges closed by `beforeReturn` are reopened here, so code after the return is
            // protected again.
            tryCatchFinallyStack.afterReturn();
        }
    }

    public void emit(Location loc, AsmMethod method) {
        method.accept(code().visitor);
    }

    public void emit(Label label) {
        // Labels go straight to the visitor instead of through `code()`, so they do not add to the
        // instruction count.
        MethodStack.MethodFrame frame = methodStack.peek();
        frame.visitor.visitLabel(label);
        // A label makes the frame reachable only if a reachable jump targeted it; a frame that is
        // already reachable stays reachable.
        frame.reachable |= frame.jumpTargets.contains(label);
    }

    public void emitJump(Location loc, int opcode, Label target) {
        MethodStack.MethodFrame frame = code();
        // Jumps emitted from unreachable code are not recorded, so they cannot make their target
        // reachable.
        if (frame.reachable) {
            frame.jumpTargets.add(target);
        }
        frame.visitor.visitJumpInsn(opcode, target);
        // Only GOTO ends reachability, because conditional jumps can fall through.
        if (opcode == Opcodes.GOTO) {
            frame.reachable = false;
        }
    }

    public void emitVar(Location loc, int opcode, int slot) {
        code().visitor.visitVarInsn(opcode, slot);
    }

    public void emitField(Location loc, int opcode, String owner, String name, String descriptor) {
        code().visitor.visitFieldInsn(opcode, owner, name, descriptor);
    }

    public void emitType(Location loc, int opcode, TypeInfo type) {
        code().visitor.visitTypeInsn(opcode, type.getBytecodeName());
    }

    public void push(Location loc, String value) {
        if (value == null) {
            emit(loc, Opcodes.ACONST_NULL);
        } else {
            code().visitor.visitLdcInsn(value);
        }
    }

    public void push(Location loc, boolean value) {
        push(loc, value ? 1 : 0);
    }

    public void push(Location loc, int value) {
        MethodStack.MethodFrame frame = code();
        // ICONST_M1 to ICONST_5 sit on either side of ICONST_0 and are consecutive, so -1 gives
        // ICONST_M1 and 5 gives ICONST_5. Then 100 fits a byte and uses BIPUSH, 200 fits a short
        // and uses SIPUSH, and 40000 falls through to LDC.
        if (value >= -1 && value <= 5) {
            frame.visitor.visitInsn(Opcodes.ICONST_0 + value);
        } else if (value == (byte) value) {
            frame.visitor.visitIntInsn(Opcodes.BIPUSH, value);
        } else if (value == (short) value) {
            frame.visitor.visitIntInsn(Opcodes.SIPUSH, value);
        } else {
            frame.visitor.visitLdcInsn(value);
        }
    }

    public void push(Location loc, long value) {
        code().visitor.visitLdcInsn(value);
    }

    public void push(Location loc, double value) {
        code().visitor.visitLdcInsn(value);
    }

    public void box(TypeInfo type) {
        String name = type.getBytecodeName();
        String primitive = PRIMITIVES.get(name);
        // For example, java/lang/Integer becomes INVOKESTATIC Integer.valueOf with descriptor
        // (I)Ljava/lang/Integer;. A type not in the map throws IllegalArgumentException.
        Preconditions.checkArgument(primitive != null, "not a box type: %s", name);
        code().visitor.visitMethodInsn(Opcodes.INVOKESTATIC, name, "valueOf",
            "(" + primitive + ")L" + name + ";", false);
    }

    /** Turns a Boolean, Integer, Long or Double on the stack into its primitive. */
    public void unbox(TypeInfo type) {
        String name = type.getBytecodeName();
        String primitive = PRIMITIVES.get(name);
        // For Integer, `Type.getType("I").getClassName()` is "int", so this calls `intValue` with
        // descriptor ()I.
        code().visitor.visitMethodInsn(Opcodes.INVOKEVIRTUAL, name, Type.getType(primitive).getClassName() + "Value",
            "()" + primitive, false);
    }

    public void emitAdditionalCodeLocation(Location loc, String bytecodeName) {
        // Only positive line numbers are recorded.
        if (loc.getLine() > 0) {
            typeStack.peek().getAdditionalCodeLocations().set(loc.getLine());
        }
    }

    public void emitStatementExecuted(Location loc, boolean additional, boolean suppressed) {
        int line = loc.getLine();
        // Statements without a positive line record nothing and add no line entry.
        if (line <= 0) {
            return;
        }
        TypeStack.TypeContext context = typeStack.peek();
        context.getKnownCodeLocations().set(line);
        if (additional) {
            context.getAdditionalCodeLocations().set(line);
        }
        if (suppressed) {
            context.getSuppressedCodeLocations().set(line);
        }
        MethodStack.MethodFrame frame = methodStack.peek();
        if (frame.line != line) {
            frame.line = line;
            Label start = new Label();
            frame.visitor.visitLabel(start);
            frame.visitor.visitLineNumber(line, start);
        }
    }

    public void clear() {
        // Resets all four stacks without ending any visitor.
        typeStack.clear();
        methodStack.clear();
        tryCatchFinallyStack.clear();
        annotationVisitor.clear();
    }

    public void assertEmpty() {
        Preconditions.checkState(typeStack.isEmpty() && methodStack.isEmpty() && tryCatchFinallyStack.isEmpty()
            && annotationVisitor.isEmpty(), "emitter is not empty");
    }

    /**
     * Every instruction helper goes through here, so `instructions` counts one per emitted
     * instruction.
     */
    private MethodStack.MethodFrame code() {
        MethodStack.MethodFrame frame = methodStack.peek();
        frame.instructions++;
        return frame;
    }
}
