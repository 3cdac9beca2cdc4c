/*
 * Adds connection-queue meters to the shared HTTP meters, all named under "vertx.http.client".
 * forAddress gives each Vert.x client an object that inherits the TCP meters tagged by local
 * address. For each remote endpoint, createEndpointMetrics returns a ClientMetrics whose tags add
 * the remote address. Vert.x calls enqueueRequest and dequeueRequest while a request waits for a
 * pooled connection. It then calls requestBegin, requestEnd and responseBegin, then responseEnd or
 * requestReset. The status stored at responseBegin is read by end at responseEnd.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.http.WebSocket;
import io.vertx.core.net.SocketAddress;
import io.vertx.core.spi.metrics.ClientMetrics;
import io.vertx.core.spi.metrics.HttpClientMetrics;
import io.vertx.core.spi.observability.HttpRequest;
import io.vertx.core.spi.observability.HttpResponse;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Tags;
import org.braledex.openig.monitoring.Gauges;
import org.braledex.openig.monitoring.Timers;

/**
 * The metrics of the Vert.x HTTP clients, by local address, and of their requests, by remote address.
 */
class VertxHttpClientMetrics extends AbstractHttpMetrics {
    /**
     * Tagged by local and remote address, like the other per-endpoint meters.
     */
    private final Timers queueTime;
    private final Gauges<LongAdder> queuePending;

    VertxHttpClientMetrics(MeterRegistry registry) {
        super(registry, "vertx.http.client");
        queueTime = timers(MetricsNaming.HTTP_QUEUE_TIME, "Time spent waiting for a connection");
        queuePending = longGauges(MetricsNaming.HTTP_QUEUE_PENDING, "Number of requests waiting for a connection");
    }

    HttpClientMetrics<?, ?, ?, ?> forAddress(String localAddress) {
        return new ClientSideMetrics(localAddress);
    }

    private final class ClientSideMetrics extends VertxTcpMetrics
            implements HttpClientMetrics<RequestMetric, Void, Void, Long> {

        ClientSideMetrics(String localAddress) {
            super(VertxHttpClientMetrics.this, localAddress);
        }

        @Override
        public ClientMetrics<RequestMetric, Long, HttpRequest, HttpResponse> createEndpointMetrics(
                SocketAddress remoteAddress, int maxPoolSize) {
            // Extends the local-address tags, for example address=A plus remote=host:port, so
            // request meters are split per endpoint.
            Tags remoteTags = tags.and("remote", remoteAddress.toString());
            return new ClientMetrics<>() {
                @Override
                public Long enqueueRequest() {
                    queuePending.get(remoteTags).increment();
                    // The returned time is the token Vert.x hands back to dequeueRequest.
                    return System.nanoTime();
                }

                @Override
                public void dequeueRequest(Long enqueued) {
                    queuePending.get(remoteTags).decrement();
                    // Enqueued at 2_000 ns and dequeued at 7_000 ns records 5_000 ns of waiting.
                    queueTime.get(remoteTags).record(System.nanoTime() - enqueued, TimeUnit.NANOSECONDS);
                }

                @Override
                public RequestMetric requestBegin(String uri, HttpRequest request) {
                    // Uses the remote tags, so the RequestMetric and all its later updates stay on
                    // this endpoint's meters.
                    return begin(remoteTags, request.method().name());
                }

                @Override
                public void requestEnd(RequestMetric requestMetric, long bytesWritten) {
                    requestBytes(requestMetric, bytesWritten);
                }

                @Override
                public void responseBegin(RequestMetric requestMetric, HttpResponse response) {
                    // Stored here because end reads the status at responseEnd to pick the response
                    // counter.
                    requestMetric.status = response.statusCode();
                }

                @Override
                public void requestReset(RequestMetric requestMetric) {
                    reset(requestMetric);
                }

                @Override
                public void responseEnd(RequestMetric requestMetric, long bytesRead) {
                    end(requestMetric, bytesRead);
                }
            };
        }

        @Override
        public Void connected(WebSocket webSocket) {
            activeWebSockets.get(tags).increment();
            return null;
        }

        @Override
        public void disconnected(Void webSocketMetric) {
            activeWebSockets.get(tags).decrement();
        }
    }
}
