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

import java.util.Map;

/**
 * Writes bytecode: classes through the type stack, code into the method on top of the method
 * stack. One per compiler; it is empty between units.
 */
public class Emitter {
    /** Primitive descriptor of each box type that {@link #box} handles. */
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

    /** The type being emitted. */
    public TypeInfo getType() {
        return typeStack.peek().getType();
    }

    public TypeStack getTypeStack() {
        return typeStack;
    }

    /** The unit of the type being emitted. */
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

    /**
     * A plain instruction. A return inside try blocks first runs their finally code.
     */
    public void emit(Location loc, int opcode) {
        boolean isReturn = opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN;
        if (isReturn) {
            tryCatchFinallyStack.beforeReturn();
        }
        MethodStack.MethodFrame frame = code();
        frame.visitor.visitInsn(opcode);
        if (isReturn || opcode == Opcodes.ATHROW) {
            frame.reachable = false;
        }
        if (isReturn) {
            tryCatchFinallyStack.afterReturn();
        }
    }

    public void emit(Location loc, AsmMethod method) {
        method.accept(code().visitor);
    }

    /** Places a label. */
    public void emit(Label label) {
        MethodStack.MethodFrame frame = methodStack.peek();
        frame.visitor.visitLabel(label);
        frame.reachable |= frame.jumpTargets.contains(label);
    }

    public void emitJump(Location loc, int opcode, Label target) {
        MethodStack.MethodFrame frame = code();
        if (frame.reachable) {
            frame.jumpTargets.add(target);
        }
        frame.visitor.visitJumpInsn(opcode, target);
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

    /** NEW, ANEWARRAY, CHECKCAST or INSTANCEOF of the type. */
    public void emitType(Location loc, int opcode, TypeInfo type) {
        code().visitor.visitTypeInsn(opcode, type.getBytecodeName());
    }

    /** Pushes a string constant, or null. */
    public void push(Location loc, String value) {
        if (value == null) {
            emit(loc, Opcodes.ACONST_NULL);
        } else {
            code().visitor.visitLdcInsn(value);
        }
    }

    /** Pushes a primitive boolean; {@link #box} makes it a Boolean. */
    public void push(Location loc, boolean value) {
        push(loc, value ? 1 : 0);
    }

    public void push(Location loc, int value) {
        MethodStack.MethodFrame frame = code();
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

    /** Boxes the primitive on the stack into the given type: Boolean, Integer, Long or Double. */
    public void box(TypeInfo type) {
        String name = type.getBytecodeName();
        String primitive = PRIMITIVES.get(name);
        Preconditions.checkArgument(primitive != null, "not a box type: %s", name);
        code().visitor.visitMethodInsn(Opcodes.INVOKESTATIC, name, "valueOf",
            "(" + primitive + ")L" + name + ";", false);
    }

    /** Records the line of a method of the type being emitted as an additional code location. */
    public void emitAdditionalCodeLocation(Location loc, String bytecodeName) {
        TypeStack.TypeContext context = typeStack.peek();
        Preconditions.checkArgument(bytecodeName.equals(context.getType().getBytecodeName()),
            "%s is not being emitted", bytecodeName);
        if (loc.getLine() > 0) {
            context.getAdditionalCodeLocations().set(loc.getLine());
        }
    }

    /**
     * Called as a statement starts: records its line as executable (and as additional or
     * suppressed if asked), and as the line of the code that follows.
     */
    public void emitStatementExecuted(Location loc, boolean additional, boolean suppressed) {
        int line = loc.getLine();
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

    /** Drops everything left after a failed emit. */
    public void clear() {
        typeStack.clear();
        methodStack.clear();
        tryCatchFinallyStack.clear();
        annotationVisitor.clear();
    }

    public void assertEmpty() {
        Preconditions.checkState(typeStack.isEmpty() && methodStack.isEmpty() && tryCatchFinallyStack.isEmpty()
            && annotationVisitor.isEmpty(), "emitter is not empty");
    }

    /** The method to write the next instruction into, counting the instruction. */
    private MethodStack.MethodFrame code() {
        MethodStack.MethodFrame frame = methodStack.peek();
        frame.instructions++;
        return frame;
    }
}
