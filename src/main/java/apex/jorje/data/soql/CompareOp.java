package apex.jorje.data.soql;

/**
 * Operators of a WHERE comparison; NOT_EQUAL is both != and <>.
 */
public enum CompareOp {
    /**
     * Each comparison holds exactly one of these operators.
     */
    EQUAL,
    NOT_EQUAL,
    LESS_THAN,
    LESS_THAN_EQUAL,
    GREATER_THAN,
    GREATER_THAN_EQUAL,
    LIKE
}
