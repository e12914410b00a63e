package apex.common.base;

/**
 * Results that carry no value, only success or an error message.
 */
public final class VoidResult {
    /**
     * Both fields are final, so this one success instance is shared by every caller.
     */
    private static final Result<Void> OK = Result.of(null);

    private VoidResult() {
    }

    public static Result<Void> of() {
        return OK;
    }

    public static Result<Void> error(String errorMessage) {
        return Result.error(errorMessage);
    }
}
