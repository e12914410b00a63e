package apex.jorje.data.ast;

/**
 * The keyword modifiers, including the three sharing modes.
 */
public enum ModifierKeyword {
    GLOBAL,
    PUBLIC,
    PROTECTED,
    PRIVATE,
    STATIC,
    FINAL,
    ABSTRACT,
    VIRTUAL,
    OVERRIDE,
    TRANSIENT,
    TEST_METHOD,
    WEB_SERVICE,
    /**
     * The three sharing modes are separate constants, not one keyword carrying a mode.
     */
    WITH_SHARING,
    WITHOUT_SHARING,
    INHERITED_SHARING
}
