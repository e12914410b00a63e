package apex.jorje.semantic.ast.expression;

/**
 * Which members a method or variable name may denote, from where it is written.
 */
public enum IdentifierContext {
    /**
     * An unqualified name in instance code: instance and static members.
     */
    NONE,
    /**
     * A name qualified by a type, or unqualified in static code: static members only.
     */
    STATIC,
    /**
     * A name qualified by an object (an expression, this or super): instance members only.
     */
    INSTANCE
}
