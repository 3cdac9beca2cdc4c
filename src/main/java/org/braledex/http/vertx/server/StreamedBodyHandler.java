package org.braledex.http.vertx.server;

import java.io.InputStream;
import java.util.Objects;

import org.braledex.http.io.Buffer;
import org.braledex.http.io.OverflowException;
import org.braledex.http.io.PipeBufferedStream;
import org.braledex.util.Closeables;
import org.braledex.util.Factory;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.PromiseImpl;

/**
 * Writes the body of the HTTP request as it comes, to a piped stream which is later read
 * from the application when required.
 */
public class StreamedBodyHandler {
    private final PipeBufferedStream bufferedStream;
    private final PromiseImpl<InputStream, OverflowException> requestBodyReady;

    /**
     * Signals if the processing has already failed and the processing should stop.
     */
    private boolean failed = false;

    public StreamedBodyHandler(Factory<Buffer> bufferFactory) {
        this.bufferedStream = new PipeBufferedStream(Objects.requireNonNull(bufferFactory));
        this.requestBodyReady = PromiseImpl.create();
    }

    /**
     * Returns the promise completed with the request body stream once the request has been fully received.
     *
     * @return the promise of the request body
     */
    public Promise<InputStream, OverflowException> requestBody() {
        return requestBodyReady;
    }

    /**
     * Handle the new buffer of data from the request.
     *
     * @param event
     *         event holding the buffer of data to process.
     */
    public void appendBuffer(io.vertx.rxjava3.core.buffer.Buffer event) {
        if (failed) {
            return;
        }

        try {
            bufferedStream.getIn().write(event.getBytes());
        } catch (Throwable throwable) {
            handleException(throwable);
        }
    }

    /**
     * Handle the closing of the request by signalling the stream is complete and the {@link #requestBodyReady} promise's
     * result.
     * @param unused nothing
     */
    public void handle(Void unused) {
        if (failed) {
            return;
        }

        try {
            bufferedStream.getIn().close();
            requestBodyReady.handleResult(bufferedStream.getOut());
        } catch (Throwable throwable) {
            handleException(throwable);
        }
    }

    /**
     * Handles an exception external to this handler.
     *
     * <p>
     *     Make sure to return an error in the {@link #requestBody()} promise if the handling of the buffers of data
     *     fails.
     * </p>
     *
     * @param throwable the error that occurred.
     */
    public void handleException(Throwable throwable) {
        this.failed = true;
        Closeables.closeSilently(bufferedStream.getIn(), bufferedStream.getOut());
        if (throwable instanceof OverflowException) {
            requestBodyReady.handleException((OverflowException) throwable);
        } else {
            requestBodyReady.handleRuntimeException(
                    new IllegalStateException("An exception occurred while handling the request", throwable));
        }
    }
}
