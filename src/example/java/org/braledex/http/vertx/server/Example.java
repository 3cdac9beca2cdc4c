/*
 * Runs one of two jobs against a Vert.x instance whose metrics factory records into a fresh
 * MeterRegistry, chosen by the first argument. In serve mode, main wraps an EchoApplication in a
 * ChfApplicationWebHandler configured by flag words, then listens on the given port and leaves the
 * server running. Any other first word fetches: main builds a GET, or a POST when a data= word is
 * present, and sends it through a client from VertxHttpClientProvider. It then prints the status,
 * headers, body, trailers and every meter, and closes Vert.x. setText is shared by the POST body
 * and the /metrics answer.
 */
package org.braledex.http.vertx.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.reactivex.rxjava3.core.Flowable;
import io.vertx.core.VertxOptions;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.metrics.MetricsOptions;
import io.vertx.rxjava3.core.Vertx;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Clock;
import java.util.List;

import org.braledex.http.Handler;
import org.braledex.http.HttpApplication;
import org.braledex.http.HttpApplicationException;
import org.braledex.http.io.Buffer;
import org.braledex.http.protocol.Entity;
import org.braledex.http.protocol.Headers;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.http.protocol.Status;
import org.braledex.http.routing.UriRouterContext;
import org.braledex.http.spi.HttpClient;
import org.braledex.http.vertx.client.VertxHttpClientProvider;
import org.braledex.http.vertx.monitoring.VertxMetricsFactoryImpl;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.services.context.AttributesContext;
import org.braledex.services.context.ClientContext;
import org.braledex.services.context.TransactionIdContext;
import org.braledex.util.Factory;
import org.braledex.util.Options;
import org.braledex.util.promise.Promises;

/**
 * Runs the binding's jobs, Vert.x recording its metrics in a registry:
 * {@code serve PORT [reactive] [preserve-query] [trust-transaction-id] [prefix=/p]} serves an {@link EchoApplication};
 * {@code fetch URL [reactive] [data=TEXT]} sends a request (a POST of the text, if any) with a client of the
 * provider, then prints the response and the meters.
 */
public final class Example {

    private Example() {
    }

    /**
     * Needs at least two arguments: args[0] picks the mode and args[1] is the port or the URL; an
     * empty array fails with ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        // Flags are matched as whole words anywhere in the arguments, so "reactive" in any
        // position switches the mode on.
        List<String> words = List.of(args);
        MeterRegistry registry = new MeterRegistry();
        // The metrics factory is installed when the Vert.x instance is created, so every server,
        // client and pool it makes records into this registry, the one printed at the end and
        // served on /metrics.
        Vertx vertx = Vertx.vertx(new VertxOptions().setMetricsOptions(
                new MetricsOptions().setEnabled(true).setFactory(new VertxMetricsFactoryImpl(registry))));
        // Any first word other than "serve", not only "fetch", takes the fetch path below.
        if ("serve".equals(args[0])) {
            // Each boolean flag is true only when its exact word is present; with no prefix= word
            // the prefix is the empty string.
            var handler = new ChfApplicationWebHandler(new EchoApplication(registry),
                    words.contains("trust-transaction-id"), value(words, "prefix=", ""),
                    words.contains("preserve-query"), words.contains("reactive"), Clock.systemUTC());
            // blockingGet waits until the port is bound, so the message below only prints once the
            // server listens; a non-numeric port throws NumberFormatException.
            vertx.createHttpServer().requestHandler(handler).rxListen(Integer.parseInt(args[1])).blockingGet();
            // The hook runs destroy on the handler when the JVM shuts down, for example on Ctrl-C.
            Runtime.getRuntime().addShutdownHook(new Thread(handler::destroy));
            System.out.println("Serving on port " + args[1] + "; Ctrl-C stops.");
            // Returns without closing Vert.x, so the server keeps serving after main ends.
            return;
        }
        // Null when there is no data= word; a bare "data=" yields "", which still sends a POST
        // with Content-Length 0.
        String data = value(words, "data=", null);
        Request request = new Request().setMethod(data == null ? "GET" : "POST").setUri(URI.create(args[1]));
        if (data != null) {
            setText(request.getHeaders(), request.getEntity(), data);
        }
        // Try-with-resources closes the response first, then the client.
        try (HttpClient client = new VertxHttpClientProvider(vertx, words.contains("reactive"))
                .newHttpClient(Options.defaultOptions());
             Response response = client.sendAsync(request).getOrThrow()) {
            System.out.println(response.getStatus().getCode());
            print(response.getHeaders());
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Drains the content buffers in order, copying the remaining bytes of each into one
            // array.
            response.getEntity().getRawContentFlowable().blockingForEach(buffer -> {
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                content.write(bytes);
            });
            // The body is decoded as UTF-8 whatever its declared content type.
            System.out.println(content.toString(UTF_8));
            print(response.getTrailers());
        }
        // Printed after the exchange is closed, so the meters include this request.
        registry.getMeters().forEach((name, meter) -> System.out.println(name + " " + meter));
        vertx.close().blockingAwait();
    }

    /**
     * The first matching word wins: with words [fetch, URL, data=a, data=b] and prefix "data=",
     * the result is "a".
     */
    private static String value(List<String> words, String prefix, String defaultValue) {
        return words.stream().filter(word -> word.startsWith(prefix))
                .map(word -> word.substring(prefix.length())).findFirst().orElse(defaultValue);
    }

    private static void print(Headers headers) {
        // getAll prints every value of a repeated header on one line.
        headers.keySet().forEach(name -> System.out.println(name + ": " + headers.getAll(name)));
    }

    /**
     * Content-Length is the UTF-8 byte count, not the character count: the text "é" gives 2.
     */
    private static void setText(Headers headers, Entity entity, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        headers.put("Content-Length", String.valueOf(bytes.length));
        // The whole text goes out as a single buffer.
        entity.setContent(Flowable.just(ByteBuffer.wrap(bytes)));
    }

    /**
     * Answers with the request body, the URIs that the handler made, the client's address and, as a trailer, the
     * transaction id; upgrades WebSocket requests and echoes their text frames; answers {@code /metrics} with the
     * meters. Bodies over 64 KiB are refused.
     */
    static class EchoApplication implements HttpApplication {
        /**
         * The same registry that Vert.x records into, so /metrics shows the server's own meters.
         */
        private final MeterRegistry registry;

        EchoApplication(MeterRegistry registry) {
            this.registry = registry;
        }

        @Override
        public Handler start() throws HttpApplicationException {
            // Chooses one of three answers: /metrics, a WebSocket upgrade when an Upgrade header
            // is present, or the echo.
            return (context, request) -> {
                Response response = new Response(Status.OK);
                Headers headers = response.getHeaders();
                // An exact path match: "/metrics/" falls through to the echo.
                if ("/metrics".equals(request.getUri().asURI().getPath())) {
                    StringBuilder text = new StringBuilder();
                    registry.getMeters().forEach((name, meter) -> text.append(name).append(' ').append(meter).append('\n'));
                    setText(headers, response.getEntity(), text.toString());
                } else if (request.getHeaders().get("Upgrade") != null) {
                    ((HttpServerRequest) context.asContext(AttributesContext.class).getAttributes()
                            .get(ChfApplicationWebHandler.VERTX_SERVER_REQUEST)).toWebSocket()
                            .onSuccess(webSocket -> webSocket.textMessageHandler(webSocket::writeTextMessage));
                    // The upgrade goes through the raw Vert.x request that the web handler stored
                    // in the attributes; onSuccess echoes each text frame back once the socket is
                    // open, and a 101 replaces the earlier 200.
                    response = new Response(Status.SWITCHING_PROTOCOLS);
                } else {
                    ClientContext client = context.asContext(ClientContext.class);
                    headers.put("X-Uri", request.getUri().asURI().toString());
                    // The part of the URI left after the handler's prefix, as the router context
                    // reports it.
                    headers.put("X-Remaining-Uri", context.asContext(UriRouterContext.class).getRemainingUri());
                    headers.put("X-Client", client.getRemoteAddress() + ":" + client.getRemotePort());
                    // Announces the trailer name before the body is sent.
                    headers.put("Trailer", "X-Transaction-Id");
                    response.getTrailers().put("X-Transaction-Id",
                            context.asContext(TransactionIdContext.class).getTransactionId());
                    // Streams the request content straight back as the response content, without
                    // copying it first.
                    response.getEntity().setContent(request.getEntity().getRawContentFlowable());
                }
                return Promises.newResultPromise(response);
            };
        }

        @Override
        public void stop() {
            System.out.println("Echo application stopped.");
        }

        @Override
        public Factory<Buffer> getBufferFactory() {
            // Each call returns a new buffer of 64 * 1024 = 65536 bytes.
            return () -> new Buffer(64 * 1024);
        }
    }
}
