package apex.common.base;

/**
 * Creates a value for an argument, such as a member table for its owning type.
 */
@FunctionalInterface
public interface Initializer<R, A> {
    /**
     * Implementations may be called once per argument, when wrapped by Initializers.memoize, or on
     * every call otherwise.
     */
    R get(A argument);
}
