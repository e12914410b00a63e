package apex.jorje.semantic.ast.expression;

/**
 * What a name is used for: read, written, or neither (a type name in a declaration).
 */
public enum ReferenceType {
    NONE,
    /**
     * LOAD is the default in VariableExpression, and setStore switches it to STORE.
     */
    LOAD,
    STORE
}
