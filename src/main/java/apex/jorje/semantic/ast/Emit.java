/*
 * A callback that writes output through an emitter; NOOP writes nothing.
 */
package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

@FunctionalInterface
public interface Emit {
    Emit NOOP = emitter -> {
    };

    void emit(Emitter emitter);
}
