package apex.common.tuple;

/**
 * A mutable boolean, for lambdas and anonymous classes that set a flag of their caller.
 */
public final class BooleanHolder {
    /**
     * The field is not volatile, so a write from another thread needs outside synchronization to
     * be seen.
     */
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
