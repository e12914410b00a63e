package apex.jorje.semantic.compiler;

/**
 * How validation treats errors: whether a node's checks stop at its first error.
 */
public class ValidationSettings {
    /**
     * One shared instance. of() creates a new instance on every call.
     */
    private static final ValidationSettings SERVER_COMPILE =
        new ValidationSettings(ValidationBehavior.BREAK_ON_FIRST_ERROR);

    private final ValidationBehavior behavior;

    private ValidationSettings(ValidationBehavior behavior) {
        this.behavior = behavior;
    }

    /** Stops checking a node at its first error, as a save on the server does. */
    public static ValidationSettings getServerCompileSettings() {
        return SERVER_COMPILE;
    }

    /**
     * Builds settings with any behavior, for callers that need to collect several errors.
     */
    public static ValidationSettings of(ValidationBehavior behavior) {
        return new ValidationSettings(behavior);
    }

    public ValidationBehavior getBehavior() {
        return behavior;
    }

    /**
     * COLLECT_MULTIPLE_ERRORS keeps checking a node after its first error.
     */
    public enum ValidationBehavior {
        BREAK_ON_FIRST_ERROR,
        COLLECT_MULTIPLE_ERRORS
    }
}
