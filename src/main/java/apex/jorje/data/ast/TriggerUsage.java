package apex.jorje.data.ast;

/**
 * When a trigger runs. The grammar accepts every pair; the semantic layer rejects BEFORE_UNDELETE.
 */
public enum TriggerUsage {
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    /**
     * Parsed like the other pairs, so code after parsing must not assume it is valid.
     */
    BEFORE_UNDELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE
}
