package apex.jorje.semantic.compiler;

/**
 * The stages every unit goes through, in order; each runs over all units before the next starts.
 */
public enum CompilerStage {
    PARSE,
    /** Puts each unit's types, inner types too, in the symbol table. */
    ADD_TYPES,
    /** Resolves super types, interfaces and member signatures, and creates generated methods. */
    RESOLVE_TYPES,
    /**
     * The processor does no work in ADDITIONAL_VALIDATE, but units still record and report
     * reaching it.
     */
    VALIDATE,
    ADDITIONAL_VALIDATE,
    REFERENCES,
    EMIT
}
