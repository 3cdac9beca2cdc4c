/*
 * Checks that VertxMetricsFactoryImpl records Vert.x HTTP, TCP and worker-pool activity in a
 * MeterRegistry. Each test runs real traffic on a Vertx with metrics enabled and one event loop,
 * then sums the meters whose names start with a prefix. The registry and Vertx are instance
 * fields, so under JUnit's default lifecycle each test method gets new ones and counts start from
 * zero.
 */
package org.braledex.http.vertx.monitoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.VertxOptions;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.metrics.MetricsOptions;
import io.vertx.rxjava3.core.Vertx;
import io.vertx.rxjava3.core.buffer.Buffer;

import java.util.concurrent.CompletableFuture;

import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.Gauge;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.junit.jupiter.api.Test;

class VertxMetricsTest {
    private final MeterRegistry registry = new MeterRegistry();
    // One event loop: each side has recorded its part before the other goes on.
    private final Vertx vertx = Vertx.vertx(new VertxOptions().setEventLoopPoolSize(1).setMetricsOptions(
            new MetricsOptions().setEnabled(true).setFactory(new VertxMetricsFactoryImpl(registry))));

    /** Sums the counts, or the gauges' values, of the meters whose name starts so. */
    private double value(String name) {
        // Matching on a prefix sums every meter whose name carries more parts after it, such as
        // the status part. The sum is 0 when no meter matches. A meter that is neither a Counter
        // nor a Gauge is cast to DistributionSummary, so any other meter type would throw
        // ClassCastException.
        return registry.getMeters().entrySet().stream().filter(meter -> meter.getKey().startsWith(name))
                .mapToDouble(meter -> meter.getValue() instanceof Counter counter ? counter.count()
                        : meter.getValue() instanceof Gauge gauge ? gauge.value()
                        : ((DistributionSummary) meter.getValue()).count())
                .sum();
    }

    @Test
    void countsAnHttpExchangeOnBothSides() {
        // The client reads the whole body before blockingGet returns. By then both sides have
        // finished the exchange, so no request is still counted as active.
        int port = vertx.createHttpServer().requestHandler(request -> request.response().end("ok"))
                .rxListen(0).blockingGet().actualPort();
        vertx.createHttpClient().rxRequest(HttpMethod.GET, port, "localhost", "/")
                .flatMap(request -> request.rxSend().flatMap(response -> response.rxBody())).blockingGet();

        // Each side must show one request, one response-time sample, one response, a response
        // meter whose name ends in ".status.200", and no active request left over.
        for (String side : new String[] {"vertx.http.server", "vertx.http.client"}) {
            assertEquals(1, value(side + ".requests."), side);
            assertEquals(1, value(side + ".response.time"), side);
            assertEquals(1, value(side + ".responses."), side);
            assertTrue(registry.getMeters().keySet().stream().anyMatch(name -> name.startsWith(side + ".responses.")
                    && name.endsWith(".status.200")), side);
            assertEquals(0, value(side + ".active.requests"), side);
        }
        assertEquals(1, value("vertx.http.client.queue.time"));
        assertEquals(0, value("vertx.http.client.queue.pending"));
    }

    @Test
    void countsTcpConnectionsAndBytes() {
        CompletableFuture<Void> serverSideClosed = new CompletableFuture<>();
        // The server echoes whatever it reads. Its close handler completes the future, so the test
        // can wait until the server side has seen the connection close.
        int port = vertx.createNetServer().connectHandler(socket -> socket.handler(socket::write)
                .closeHandler(serverSideClosed::complete)).rxListen(0).blockingGet().actualPort();
        var socket = vertx.createNetClient().rxConnect(port, "localhost").blockingGet();
        // Writing "ping" and waiting for its echo ensures both ends are connected: one server
        // connection and one client connection give 2.
        socket.rxWrite(Buffer.buffer("ping")).andThen(socket.toFlowable().firstOrError()).blockingGet();
        assertEquals(2, value("vertx.net.server.active.connections") + value("vertx.net.client.active.connections"));

        socket.close().blockingAwait();
        // This waits for the server's close handler; checking before it ran could still find the
        // server gauge at 1.
        serverSideClosed.join();
        assertEquals(0, value("vertx.net.server.active.connections") + value("vertx.net.client.active.connections"));
        // The server read exactly the 4 bytes of "ping".
        assertEquals(4, value("vertx.net.server.bytes.read"));
    }

    @Test
    void followsABlockingTaskThroughTheWorkerPool() {
        String pool = ".name.vert.x-worker-thread.type.worker";
        // The ratio is read inside the blocking task, while exactly one worker is busy. It should
        // then be 1 divided by the pool size, for example 0.05 with 20 workers.
        double ratio = vertx.executeBlocking(() -> value("vertx.pool.ratio" + pool)).blockingGet();

        assertEquals(1.0 / new VertxOptions().getWorkerPoolSize(), ratio);
        // After the task has finished, no worker is in use and one task is counted as completed.
        assertEquals(0, value("vertx.pool.in.use" + pool));
        assertEquals(1, value("vertx.pool.completed" + pool));
    }
}
