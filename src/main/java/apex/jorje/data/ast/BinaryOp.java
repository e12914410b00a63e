package apex.jorje.data.ast;

/**
 * Arithmetic operators; ADDITION also concatenates strings.
 */
public enum BinaryOp {
    /**
     * There is no modulo or bitwise operator here.
     */
    ADDITION,
    SUBTRACTION,
    MULTIPLICATION,
    DIVISION
}
