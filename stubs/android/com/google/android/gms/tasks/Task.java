// Stand-in for Google Play services' Task: an already completed result or failure.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception failure;

    private Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forFailure(Exception failure) {
        return new Task<>(null, failure);
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (failure == null) {
            return result;
        }
        if (type.isInstance(failure)) {
            throw type.cast(failure);
        }
        throw new IllegalStateException(failure);
    }
}
