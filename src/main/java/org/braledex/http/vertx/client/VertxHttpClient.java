/*
 * Buffers the whole Vert.x response body into storage from the given factory through a
 * StreamedBodyHandler, and copies the trailers once the body ends. The returned promise only
 * completes after that, so the response handed on already has its full content and trailers. A
 * failed body becomes a runtime exception, which the base class answers with a closed response and
 * a 502.
 */
package org.braledex.http.vertx.client;

import io.vertx.rxjava3.core.http.HttpClient;
import io.vertx.rxjava3.core.http.HttpClientResponse;

import java.util.Map;
import java.util.Objects;

import org.braledex.http.io.Buffer;
import org.braledex.http.io.IO;
import org.braledex.http.protocol.Response;
import org.braledex.http.vertx.server.StreamedBodyHandler;
import org.braledex.util.Factory;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.Promises;

/**
 * HTTP Client backed with the Vert.x framework, that buffers the whole response content before handing the
 * response on.
 */
public class VertxHttpClient extends AbstractVertxHttpClient {

    /**
     * Supplies the buffers that both the streamed body handler and the response input stream draw
     * on.
     */
    private final Factory<Buffer> temporaryStorage;

    VertxHttpClient(HttpClient httpClient, Factory<Buffer> temporaryStorage) {
        super(httpClient);
        this.temporaryStorage = Objects.requireNonNull(temporaryStorage);
    }

    @Override
    protected Promise<Void, NeverThrowsException> handleResponseContentAndTrailers(HttpClientResponse vxResponse,
            Response response) {
        var bodyHandler = new StreamedBodyHandler(temporaryStorage);
        // The handlers are installed at once, inside the base class's response callback, so no
        // chunk arrives before they are set.
        vxResponse.handler(bodyHandler::appendBuffer)
                .exceptionHandler(bodyHandler::handleException)
                .endHandler(unused -> {
                    // Trailers are only available at the end; copying them before handle completes
                    // the body ensures they are present when the response is handed on.
                    for (Map.Entry<String, String> vertxTrailer : vxResponse.trailers()) {
                        response.getTrailers().add(vertxTrailer.getKey(), vertxTrailer.getValue());
                    }
                    bodyHandler.handle(unused);
                });
        return bodyHandler.requestBody()
                .thenAsync(body -> {
                    // The body is exposed as an input stream built over the buffered content, with
                    // the same storage factory.
                    response.getEntity().setRawContentInputStream(IO.newBranchingInputStream(body, temporaryStorage));
                    return Promises.newVoidResultPromise();
                }, overflow -> Promises.newRuntimeExceptionPromise(
                        new IllegalStateException("The response content is too large", overflow)));
    }
}
