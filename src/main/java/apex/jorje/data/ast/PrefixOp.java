package apex.jorje.data.ast;

/**
 * Unary operators: ! and -.
 */
public enum PrefixOp {
    /**
     * Only these two prefix operators exist, so nothing else can appear as a prefix.
     */
    NOT,
    NEGATIVE
}
