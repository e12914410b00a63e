package apex.jorje.data.soql;

/**
 * FOR UPDATE or FOR VIEW.
 */
public enum LockOption {
    /**
     * A query holds at most one lock option.
     */
    UPDATE,
    VIEW
}
