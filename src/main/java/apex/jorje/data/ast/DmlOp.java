package apex.jorje.data.ast;

/**
 * The DML statement keywords.
 */
public enum DmlOp {
    /**
     * There are five keywords. A switch over them must cover each one.
     */
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    UNDELETE
}
