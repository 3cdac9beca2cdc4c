// Framework stand-in (see README).
package org.braledex.util.promise;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;

public final class PromiseImpl<V, E extends Exception> implements Promise<V, E> {
    private final CompletableFuture<V> future = new CompletableFuture<>();

    public static <V, E extends Exception> PromiseImpl<V, E> create() {
        return new PromiseImpl<>();
    }

    public void handleResult(V result) {
        future.complete(result);
    }

    public void handleException(E exception) {
        future.completeExceptionally(exception);
    }

    public void handleRuntimeException(RuntimeException exception) {
        future.completeExceptionally(exception);
    }

    @Override
    @SuppressWarnings("unchecked")
    public V getOrThrow() throws InterruptedException, E {
        try {
            return future.get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            throw (E) e.getCause();
        }
    }

    @Override
    public <VOUT> Promise<VOUT, E> then(Function<? super V, VOUT> onResult) {
        return thenAsync(result -> Promises.newResultPromise(onResult.apply(result)));
    }

    @Override
    public <VOUT> Promise<VOUT, E> thenAsync(Function<? super V, ? extends Promise<VOUT, E>> onResult) {
        return thenAsync(onResult, PromiseImpl::failed);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <VOUT, EOUT extends Exception> Promise<VOUT, EOUT> thenAsync(
            Function<? super V, ? extends Promise<VOUT, EOUT>> onResult,
            Function<? super E, ? extends Promise<VOUT, EOUT>> onException) {
        PromiseImpl<VOUT, EOUT> next = create();
        future.whenComplete((result, failure) -> {
            try {
                Promise<VOUT, EOUT> promise = failure == null ? onResult.apply(result)
                        : failure instanceof RuntimeException ? failed(failure) : onException.apply((E) failure);
                ((PromiseImpl<VOUT, EOUT>) promise).future.whenComplete(next::complete);
            } catch (RuntimeException e) {
                next.handleRuntimeException(e);
            }
        });
        return next;
    }

    @Override
    public Promise<V, E> thenFinally(Runnable onFinally) {
        PromiseImpl<V, E> next = create();
        future.whenComplete((result, failure) -> {
            try {
                onFinally.run();
            } finally {
                next.complete(result, failure);
            }
        });
        return next;
    }

    @Override
    public Promise<V, E> thenOnRuntimeException(Consumer<RuntimeException> onRuntimeException) {
        future.whenComplete((result, failure) -> {
            if (failure instanceof RuntimeException runtimeException) {
                onRuntimeException.accept(runtimeException);
            }
        });
        return this;
    }

    private void complete(V result, Throwable failure) {
        if (failure == null) {
            future.complete(result);
        } else {
            future.completeExceptionally(failure);
        }
    }

    private static <V, E extends Exception> Promise<V, E> failed(Throwable failure) {
        PromiseImpl<V, E> promise = create();
        promise.future.completeExceptionally(failure);
        return promise;
    }
}
