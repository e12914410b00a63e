package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * A local variable or parameter. Its slot is taken from the method being emitted on first use and
 * kept; parameters are added to their method's scope first, so they get the first slots.
 */
public final class LocalInfo implements Variable {
    private final String name;
    private final TypeInfo type;
    private int position = -1;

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
        if (position < 0) {
            position = emitter.getMethodStack().peek().getLocalVariables().add();
        }
        return position;
    }

    @Override
    public void emitLoad(Emitter emitter, Location loc) {
        emitter.emitVar(loc, Opcodes.ALOAD, getPosition(emitter));
    }

    @Override
    public void emitStore(Emitter emitter, Location loc) {
        emitter.emitVar(loc, Opcodes.ASTORE, getPosition(emitter));
    }
}
