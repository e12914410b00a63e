/*
 * A scope that carries only the error collection for a later validation pass.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

public class AdditionalPassScope implements Scope {
    private final Errors errors;

    public AdditionalPassScope(Errors errors) {
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }
}
