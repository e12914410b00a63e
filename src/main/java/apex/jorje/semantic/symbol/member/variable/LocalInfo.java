package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Takes its slot on first use in each method, so parameters must ask before any local
 * (MethodEmit does).
 */
public final class LocalInfo implements Variable {
    private final String name;
    private final TypeInfo type;
    private int position;
    /**
     * Null until first use. The position is valid only while this frame is on top of the method
     * stack.
     */
    private MethodStack.MethodFrame frame;

    public LocalInfo(String name, TypeInfo type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    public int getPosition(Emitter emitter) {
        // a local of a class initializer block is emitted in every constructor, each with its slots
        MethodStack.MethodFrame current = emitter.getMethodStack().peek();
        // Frames are compared by identity. Within one frame the slot is reused, and a new frame
        // gets a new slot.
        if (frame != current) {
            frame = current;
            position = current.getLocalVariables().add();
        }
        return position;
    }

    @Override
    public void emitLoad(Emitter emitter, Location loc) {
        // Always a reference load or store: every local is held as an object reference.
        emitter.emitVar(loc, Opcodes.ALOAD, getPosition(emitter));
    }

    @Override
    public void emitStore(Emitter emitter, Location loc) {
        emitter.emitVar(loc, Opcodes.ASTORE, getPosition(emitter));
    }
}
