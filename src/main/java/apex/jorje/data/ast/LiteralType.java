package apex.jorje.data.ast;

/**
 * The kind of a literal, which fixes the Java type of its value.
 */
public enum LiteralType {
    /**
     * Booleans get one kind per value, TRUE and FALSE, not a single boolean kind.
     */
    NULL,
    TRUE,
    FALSE,
    INTEGER,
    LONG,
    DOUBLE,
    DECIMAL,
    STRING,
    DATE,
    DATETIME,
    TIME
}
