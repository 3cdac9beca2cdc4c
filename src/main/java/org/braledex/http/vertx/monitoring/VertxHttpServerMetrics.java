/*
 * Records the server side of the shared HTTP meters under "vertx.http.server". forAddress gives
 * each server an object that inherits the TCP meters, with all meters tagged by the local address.
 * Unlike the client side, the status is taken at responseEnd, just before end reads it. WebSocket
 * connects and disconnects move the shared active-WebSocket gauge.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.http.ServerWebSocket;
import io.vertx.core.net.SocketAddress;
import io.vertx.core.spi.metrics.HttpServerMetrics;
import io.vertx.core.spi.observability.HttpRequest;
import io.vertx.core.spi.observability.HttpResponse;

import org.braledex.monitoring.api.instrument.MeterRegistry;

/**
 * The metrics of the Vert.x HTTP servers, by local address.
 */
class VertxHttpServerMetrics extends AbstractHttpMetrics {

    VertxHttpServerMetrics(MeterRegistry registry) {
        super(registry, "vertx.http.server");
    }

    /**
     * Each call makes a new object whose TCP and HTTP meters carry the tags of this local address.
     */
    HttpServerMetrics<?, ?, ?> forAddress(SocketAddress localAddress) {
        return new ServerMetrics(localAddress);
    }

    private final class ServerMetrics extends VertxTcpMetrics implements HttpServerMetrics<RequestMetric, Void, Void> {

        ServerMetrics(SocketAddress localAddress) {
            super(VertxHttpServerMetrics.this, localAddress);
        }

        @Override
        public RequestMetric requestBegin(Void socketMetric, HttpRequest request) {
            // Counts the request by method and starts its timer; Vert.x hands the returned metric
            // back to the later callbacks.
            return begin(tags, request.method().name());
        }

        @Override
        public void requestEnd(RequestMetric requestMetric, HttpRequest request, long bytesRead) {
            // Records the request size in bytes read.
            requestBytes(requestMetric, bytesRead);
        }

        @Override
        public void requestReset(RequestMetric requestMetric) {
            reset(requestMetric);
        }

        @Override
        public void responseEnd(RequestMetric requestMetric, HttpResponse response, long bytesWritten) {
            // The status must be set before end, which uses it to pick the response counter.
            requestMetric.status = response.statusCode();
            end(requestMetric, bytesWritten);
        }

        @Override
        public Void connected(Void socketMetric, RequestMetric requestMetric, ServerWebSocket serverWebSocket) {
            // Raises the gauge for this local address; the disconnected callback lowers it.
            activeWebSockets.get(tags).increment();
            return null;
        }

        @Override
        public void disconnected(Void webSocketMetric) {
            activeWebSockets.get(tags).decrement();
        }
    }
}
