/*
 * Adapts a Vert.x HTTP response into the library's Response by wiring its body in as a lazily
 * consumed stream instead of reading it up front. The content is set as a Flowable of ByteBuffers,
 * and trailers are copied into the Response only when that stream completes. The returned promise
 * is already resolved, so the caller continues before any body bytes have been read.
 */
package org.braledex.http.vertx.client;

import io.vertx.rxjava3.core.MultiMap;
import io.vertx.rxjava3.core.buffer.Buffer;
import io.vertx.rxjava3.core.http.HttpClient;
import io.vertx.rxjava3.core.http.HttpClientResponse;

import java.nio.ByteBuffer;
import java.util.Map;

import org.braledex.http.protocol.Headers;
import org.braledex.http.protocol.Response;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.Promises;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP Client backed with the Vert.x framework.
 */
public class VertxHttpClientReactive extends AbstractVertxHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(VertxHttpClientReactive.class);

    /**
     * Only the shared HttpClient is passed to the superclass; this subclass adds no state of its
     * own.
     */
    VertxHttpClientReactive(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected Promise<Void, NeverThrowsException> handleResponseContentAndTrailers(HttpClientResponse vxResponse,
            Response response) {
        // The response content is streamed through the Flowable; trailers are copied once it completes.
        response.getEntity().setContent(vxResponse.toFlowable()
                .map((Buffer vxBuffer) -> ByteBuffer.wrap(vxBuffer.getBytes()))
                .doOnComplete(() -> {
                    // Trailers come after the last body chunk, so they can be read only here, once
                    // the Flowable has completed.
                    MultiMap vertxTrailers = vxResponse.trailers();
                    logger.trace("  Trailers : {}", vertxTrailers);
                    Headers trailers = response.getTrailers();
                    // Each Vert.x trailer entry is put into the Response trailers one key-value
                    // pair at a time.
                    for (Map.Entry<String, String> vertxTrailer : vertxTrailers) {
                        trailers.put(vertxTrailer.getKey(), vertxTrailer.getValue());
                    }
                }));

        // The promise resolves with null at once, before the body is consumed; a caller that needs
        // the trailers must first read the content stream to completion.
        return Promises.newResultPromise(null);
    }

}
