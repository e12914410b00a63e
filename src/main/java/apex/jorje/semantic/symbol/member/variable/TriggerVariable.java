/*
 * A trigger context variable, read at run time by name rather than from a local slot or field.
 * Loading pushes the lower-cased name, calls the runtime trigger-variable getter and casts the
 * result to the variable's type. Storing is not supported and throws.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

public final class TriggerVariable implements Variable {
    private final String name;
    private final TypeInfo type;

    TriggerVariable(String name, TypeInfo type) {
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

    @Override
    public void emitLoad(Emitter emitter, Location loc) {
        emitter.push(loc, name.toLowerCase());
        emitter.emit(loc, SystemEmitMethods.GET_TRIGGER_VARIABLE);
        emitter.emitType(loc, Opcodes.CHECKCAST, type);
    }

    @Override
    public void emitStore(Emitter emitter, Location loc) {
        throw new UnexpectedCodePathException();
    }
}
