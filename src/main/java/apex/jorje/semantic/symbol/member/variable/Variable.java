package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * An instance access finds the object on the stack; a store finds the value above it.
 */
public interface Variable {
    String getName();

    TypeInfo getType();

    /**
     * For an instance variable, the object must already be on the stack.
     */
    void emitLoad(Emitter emitter, Location loc);

    /**
     * Some variables cannot be written and throw here; TriggerVariable always does.
     */
    void emitStore(Emitter emitter, Location loc);
}
