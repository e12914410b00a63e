package apex.jorje.semantic.ast.expression;

/**
 * How a name is used: read, written, or neither (a type, or the qualifier of a call).
 */
public enum ReferenceType {
    NONE,
    LOAD,
    STORE
}
