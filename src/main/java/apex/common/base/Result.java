/*
 * Holds either a value or an error message, and only the presence of the message decides which, so
 * a success may carry a null value while error insists on a non-null message.
 */
package apex.common.base;

import com.google.common.base.Preconditions;

/**
 * Either a value or an error message.
 */
public class Result<T> {
    private final T value;
    private final String errorMessage;

    protected Result(T value, String errorMessage) {
        this.value = value;
        this.errorMessage = errorMessage;
    }

    public static <T> Result<T> of(T value) {
        return new Result<>(value, null);
    }

    public static <T> Result<T> error(String errorMessage) {
        return new Result<>(null, Preconditions.checkNotNull(errorMessage));
    }

    public boolean isError() {
        return errorMessage != null;
    }

    public T get() {
        // Throws IllegalStateException carrying the error message when this result is an error, so
        // callers check isError first.
        Preconditions.checkState(!isError(), errorMessage);
        return value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
