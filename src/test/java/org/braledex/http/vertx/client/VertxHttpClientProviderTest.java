/*
 * Tests the Vert.x-backed CHF HTTP client against a real Vert.x HTTP server, in both modes the
 * provider's boolean selects. One test has the server echo a POST body, set a header and send a
 * trailer, then checks that all three reach the CHF response. The other sends to a port where
 * nothing listens and expects 502. All tests share one Vertx instance, which is closed after the
 * last test.
 */
package org.braledex.http.vertx.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import io.reactivex.rxjava3.core.Flowable;
import io.vertx.rxjava3.core.Vertx;

import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;

import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.http.spi.HttpClient;
import org.braledex.util.Options;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class VertxHttpClientProviderTest {
    private static final Vertx vertx = Vertx.vertx();

    @AfterAll
    static void closeVertx() {
        vertx.close().blockingAwait();
    }

    /**
     * Builds a new client with the default options for each call and closes it once the result is
     * taken; getOrThrow waits until the response is complete.
     */
    private static Response send(boolean reactive, Request request) throws Exception {
        try (HttpClient client = new VertxHttpClientProvider(vertx, reactive).newHttpClient(Options.defaultOptions())) {
            return client.sendAsync(request).getOrThrow();
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void receivesTheBodyAndTrailers(boolean reactive) throws Exception {
        // Port 0 lets the system pick a free port, and actualPort reads it back. The server waits
        // for the whole body before answering. It answers chunked so that it can send a trailer,
        // and the body it sends ends with " echoed".
        int port = vertx.createHttpServer()
                .requestHandler(request -> request.bodyHandler(body -> request.response().setChunked(true)
                        .putHeader("X-Method", request.method().name())
                        .putTrailer("X-Trailer", "t")
                        .end(body.appendString(" echoed"))))
                .rxListen(0).blockingGet().actualPort();
        Request request = new Request().setMethod("POST").setUri(URI.create("http://localhost:" + port + "/"));
        request.getEntity().setContent(Flowable.just(ByteBuffer.wrap("hello".getBytes(UTF_8))));

        Response response = send(reactive, request);
        assertEquals(200, response.getStatus().getCode());
        assertEquals("POST", response.getHeaders().get("X-Method").getValues().get(0));
        // The content may arrive as several buffers, so they are decoded and joined. This gives
        // "hello echoed" however the bytes were split.
        assertEquals("hello echoed", response.getEntity().getRawContentFlowable()
                .map(buffer -> UTF_8.decode(buffer).toString()).reduce("", String::concat).blockingGet());
        assertEquals("t", response.getTrailers().get("X-Trailer").getValues().get(0));
    }

    @Test
    void answersBadGatewayWhenNothingListens() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 gives a port that was free a moment ago and
        // now has no listener. The connect then fails, and the client turns the failure into 502
        // Bad Gateway.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Request request = new Request().setMethod("GET").setUri(URI.create("http://localhost:" + port + "/"));
        assertEquals(502, send(false, request).getStatus().getCode());
    }
}
