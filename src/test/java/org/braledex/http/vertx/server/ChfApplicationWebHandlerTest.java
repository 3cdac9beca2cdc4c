/*
 * Tests ChfApplicationWebHandler by writing raw HTTP text over a plain socket to a Vert.x server
 * that uses the handler. This lets the exact status line, headers, chunked body and trailers be
 * checked. The tests cover echoing a body with a transaction-id trailer in both modes, routing
 * under a path prefix, the 400, 413 and 500 answers, and handing the API producer to the
 * application's handler. The Vertx instance and the echo application are shared by all tests.
 */
package org.braledex.http.vertx.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.rxjava3.core.Vertx;

import java.io.IOException;
import java.net.Socket;
import java.time.Clock;
import java.util.concurrent.atomic.AtomicReference;

import org.braledex.http.ApiProducer;
import org.braledex.http.DescribedHttpApplication;
import org.braledex.http.Handler;
import org.braledex.http.HttpApplicationException;
import org.braledex.http.handler.DescribableHandler;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.services.context.Context;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ChfApplicationWebHandlerTest {
    private static final Vertx vertx = Vertx.vertx();
    private static final Example.EchoApplication echo = new Example.EchoApplication(new MeterRegistry());

    /**
     * Starts a new server on a free port for each handler and returns the port.
     */
    private static int serve(ChfApplicationWebHandler handler) {
        return vertx.createHttpServer().requestHandler(handler).rxListen(0).blockingGet().actualPort();
    }

    /**
     * Strings are encoded as ISO-8859-1, one byte per character. The method reads until the server
     * closes the connection, which is why the requests send "Connection: close".
     */
    private static String send(int port, String request) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            socket.getOutputStream().write(request.getBytes(ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), ISO_8859_1);
        }
    }

    /**
     * Content-Length is the body's character count, which equals its byte count only for
     * single-byte characters. The incoming transaction id is always "abc".
     */
    private static String post(int port, String uri, String body) throws IOException {
        return send(port, "POST " + uri + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n"
                + "X-BraleDex-TransactionId: abc\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void echoesTheBodyWithTheTransactionIdTrailer(boolean reactive) throws IOException {
        // "%7e" is the percent-encoded form of "~".
        String response = post(serve(new ChfApplicationWebHandler(echo, false, reactive, Clock.systemUTC())),
                "/a?q=%7e", "hello");
        assertTrue(response.startsWith("HTTP/1.1 200 OK"), response);
        assertTrue(response.contains("X-Uri: http://localhost/a?q=~\r\n"), response);
        // The body is sent as one chunk: "5" is the hex length of "hello". It is followed by the
        // zero-length last chunk and then the X-Transaction-Id trailer.
        assertTrue(response.contains("\r\n5\r\nhello\r\n0\r\nX-Transaction-Id: "), response);
        // With these constructor arguments the incoming id "abc" must not be echoed back, so the
        // trailer carries some other id.
        assertFalse(response.contains("X-Transaction-Id: abc"), response);
    }

    @Test
    void routesAfterThePrefixPreservesTheQueryAndTrustsTheTransactionId() throws IOException {
        String response = post(serve(new ChfApplicationWebHandler(echo, true, "/app", true, false, Clock.systemUTC())),
                "/app/x?q=%7e", "");
        // The part after "/app" keeps the raw "%7e", while the first test expects the full URI
        // decoded to "~". The third assertion expects the incoming id "abc" to be kept.
        assertTrue(response.contains("X-Remaining-Uri: /x?q=%7e\r\n"), response);
        assertTrue(response.contains("X-Uri: http://localhost/app/x?q=%7e\r\n"), response);
        assertTrue(response.contains("X-Transaction-Id: abc\r\n"), response);
    }

    @Test
    void answersBadRequestsTooLargeBodiesAndApplicationsThatFailedToStart() throws IOException {
        int port = serve(new ChfApplicationWebHandler(echo, false, false, Clock.systemUTC()));
        // An HTTP/1.0 request with no Host header gets 400, with the reason as the whole body.
        String noHost = send(port, "GET / HTTP/1.0\r\n\r\n");
        assertTrue(noHost.startsWith("HTTP/1.0 400") && noHost.endsWith("Missing required host"), noHost);
        // "%zz" is not a valid percent escape, so the URI cannot be parsed.
        String badUri = send(port, "GET /a%zz HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n");
        assertTrue(badUri.startsWith("HTTP/1.1 400") && badUri.endsWith("Invalid URI syntax"), badUri);
        // A 100,000-byte body must be refused with 413.
        assertTrue(post(port, "/", "x".repeat(100_000)).startsWith("HTTP/1.1 413"));

        // This application's start always throws. The handler is still built, and the test then
        // expects a request to get 500.
        var failing = new Example.EchoApplication(new MeterRegistry()) {
            @Override
            public Handler start() throws HttpApplicationException {
                throw new HttpApplicationException("Cannot start");
            }
        };
        port = serve(new ChfApplicationWebHandler(failing, false, false, Clock.systemUTC()));
        assertTrue(post(port, "/", "hello").startsWith("HTTP/1.1 500"));
    }

    @Test
    void handsTheApiProducerToTheApplicationHandler() {
        ApiProducer producer = new ApiProducer() { };
        AtomicReference<ApiProducer> described = new AtomicReference<>();
        // The handler's api method records the producer it receives. Its handle method returns
        // null because no request is ever sent here.
        class Described extends Example.EchoApplication implements DescribedHttpApplication {
            Described() {
                super(new MeterRegistry());
            }

            @Override
            public Handler start() {
                return new DescribableHandler() {
                    @Override
                    public Promise<Response, NeverThrowsException> handle(Context context, Request request) {
                        return null;
                    }

                    @Override
                    public void api(ApiProducer apiProducer) {
                        described.set(apiProducer);
                    }
                };
            }

            @Override
            public ApiProducer getApiProducer() {
                return producer;
            }
        }
        // Only the constructor runs, so the producer must reach the handler during construction,
        // before any request.
        new ChfApplicationWebHandler(new Described(), false, false, Clock.systemUTC());
        assertSame(producer, described.get());
    }
}
