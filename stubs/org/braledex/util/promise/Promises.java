// Framework stand-in (see README).
package org.braledex.util.promise;

public final class Promises {
    public static <V, E extends Exception> Promise<V, E> newResultPromise(V result) {
        PromiseImpl<V, E> promise = PromiseImpl.create();
        promise.handleResult(result);
        return promise;
    }

    public static <E extends Exception> Promise<Void, E> newVoidResultPromise() {
        return newResultPromise(null);
    }

    public static <V, E extends Exception> Promise<V, E> newRuntimeExceptionPromise(RuntimeException exception) {
        PromiseImpl<V, E> promise = PromiseImpl.create();
        promise.handleRuntimeException(exception);
        return promise;
    }
}
