package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of code to emit, run against the emitter when its place in the method is reached.
 */
@FunctionalInterface
public interface Emit {
    Emit NOOP = emitter -> {
    };

    void emit(Emitter emitter);
}
