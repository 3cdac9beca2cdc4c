// Framework stand-in (see README).
package org.braledex.util.promise;

import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<V, E extends Exception> {
    V getOrThrow() throws InterruptedException, E;

    <VOUT> Promise<VOUT, E> then(Function<? super V, VOUT> onResult);

    <VOUT> Promise<VOUT, E> thenAsync(Function<? super V, ? extends Promise<VOUT, E>> onResult);

    <VOUT, EOUT extends Exception> Promise<VOUT, EOUT> thenAsync(
            Function<? super V, ? extends Promise<VOUT, EOUT>> onResult,
            Function<? super E, ? extends Promise<VOUT, EOUT>> onException);

    Promise<V, E> thenFinally(Runnable onFinally);

    Promise<V, E> thenOnRuntimeException(Consumer<RuntimeException> onRuntimeException);
}
