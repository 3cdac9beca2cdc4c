/*
 * Connects Vert.x's metrics SPI to the library's MeterRegistry by creating one wrapper each for
 * net client, net server, HTTP client, HTTP server and pool metrics in the constructor. Each
 * factory method that Vert.x calls hands off to the matching wrapper, keyed by local address or,
 * for pools, by pool type, name and size. Event bus, datagram and generic client metrics get
 * Vert.x's shared no-op instances, so nothing is recorded for them.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.datagram.DatagramSocketOptions;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.metrics.impl.DummyVertxMetrics;
import io.vertx.core.net.NetClientOptions;
import io.vertx.core.net.NetServerOptions;
import io.vertx.core.net.SocketAddress;
import io.vertx.core.spi.metrics.ClientMetrics;
import io.vertx.core.spi.metrics.DatagramSocketMetrics;
import io.vertx.core.spi.metrics.EventBusMetrics;
import io.vertx.core.spi.metrics.HttpClientMetrics;
import io.vertx.core.spi.metrics.HttpServerMetrics;
import io.vertx.core.spi.metrics.PoolMetrics;
import io.vertx.core.spi.metrics.TCPMetrics;
import io.vertx.core.spi.metrics.VertxMetrics;

import java.util.Objects;

import org.braledex.monitoring.api.instrument.MeterRegistry;

/**
 * Implementation of the {@link VertxMetrics} interface. This class merely wraps other implementations so
 * it will solely delegate the call to the appropriate metric wrapper.
 */
public class VertxMetricsImpl implements VertxMetrics {

    /**
     * The wrappers are built once per instance, so every metrics object that Vert.x asks for draws
     * on the same five wrappers.
     */
    private final VertxNetClientMetrics netClientMetrics;
    private final VertxNetServerMetrics netServerMetrics;

    private final VertxHttpClientMetrics httpClientMetrics;
    private final VertxHttpServerMetrics httpServerMetrics;

    private final VertxPoolMetrics poolMetrics;

    public VertxMetricsImpl(MeterRegistry registry) {
        // A null registry fails here, before any wrapper is built.
        Objects.requireNonNull(registry);

        netClientMetrics = new VertxNetClientMetrics(registry);
        netServerMetrics = new VertxNetServerMetrics(registry);
        httpClientMetrics = new VertxHttpClientMetrics(registry);
        httpServerMetrics = new VertxHttpServerMetrics(registry);
        poolMetrics = new VertxPoolMetrics(registry);
    }

    /**
     * This always reports that metrics are enabled, whatever the registry holds.
     */
    public boolean isMetricsEnabled() {
        return true;
    }

    @Override
    public EventBusMetrics<?> createEventBusMetrics() {
        // Event bus activity is not measured; the shared dummy instance discards every callback.
        return DummyVertxMetrics.DummyEventBusMetrics.INSTANCE;
    }

    @Override
    public HttpServerMetrics<?, ?, ?> createHttpServerMetrics(HttpServerOptions options, SocketAddress localAddress) {
        // Server metrics are keyed only by the local address the server listens on; the options
        // are ignored.
        return httpServerMetrics.forAddress(localAddress);
    }

    @Override
    public HttpClientMetrics<?, ?, ?, ?> createHttpClientMetrics(HttpClientOptions options) {
        // Clients are keyed by the local address in their options, and a null address is passed on
        // when no options are given.
        return httpClientMetrics.forAddress(options != null ? options.getLocalAddress() : null);
    }

    @Override
    public TCPMetrics<?> createNetServerMetrics(NetServerOptions options, SocketAddress localAddress) {
        return netServerMetrics.forAddress(localAddress);
    }

    @Override
    public TCPMetrics<?> createNetClientMetrics(NetClientOptions options) {
        // Net clients follow the same keying as HTTP clients: the local address from the options,
        // or null.
        return netClientMetrics.forAddress(options != null ? options.getLocalAddress() : null);
    }

    @Override
    public DatagramSocketMetrics createDatagramSocketMetrics(DatagramSocketOptions options) {
        // Datagram sockets are not measured.
        return DummyVertxMetrics.DummyDatagramMetrics.INSTANCE;
    }

    @Override
    public PoolMetrics<?> createPoolMetrics(String poolType, String poolName, int maxPoolSize) {
        // The pool type, name and maximum size all go to the pool wrapper, which can report usage
        // against that size.
        return poolMetrics.forInstance(poolType, poolName, maxPoolSize);
    }

    @Override
    public ClientMetrics<?, ?, ?, ?> createClientMetrics(SocketAddress remoteAddress, String type, String namespace) {
        // Generic client metrics are not measured, whatever the remote address, type or namespace.
        return DummyVertxMetrics.DummyClientMetrics.INSTANCE;
    }

    @Override
    public void close() {
        // No resource to close here.
    }
}
