// Stand-in for Google Sign-In's Task (stubs/): a finished result, or the exception that ended it.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) throw exceptionType.cast(exception);
        return result;
    }
}
