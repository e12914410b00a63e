/*
 * Scope that hands one Emitter to the visitors it is passed to, keeping Scope's no-op push and
 * pop.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

public class EmitScope implements Scope {
    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }
}
