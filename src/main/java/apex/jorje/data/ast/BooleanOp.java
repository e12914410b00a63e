/*
 * Lists the comparison and logical operators that a BooleanExpr can apply between two operands.
 */
package apex.jorje.data.ast;

/**
 * Comparison and logical operators: == != <> === !== < > <= >= && ||.
 */
public enum BooleanOp {
    EQUAL,
    NOT_EQUAL,
    ALT_NOT_EQUAL,
    EXACTLY_EQUAL,
    EXACTLY_NOT_EQUAL,
    LESS_THAN,
    GREATER_THAN,
    LESS_THAN_EQUAL,
    GREATER_THAN_EQUAL,
    AND,
    OR
}
