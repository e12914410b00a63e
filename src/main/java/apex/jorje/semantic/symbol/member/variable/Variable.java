package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Something a name can denote as a value: a local, a parameter, a field, a property or a trigger
 * variable. It emits its own loads and stores; for an instance field the object is already on the
 * stack, and for a store the value is above it.
 */
public interface Variable {
    String getName();

    TypeInfo getType();

    void emitLoad(Emitter emitter, Location loc);

    void emitStore(Emitter emitter, Location loc);
}
