/*
 * Names the TCP server meters under "vertx.net.server"; each server gets a plain VertxTcpMetrics
 * tagged by the address it listens on.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.net.SocketAddress;
import io.vertx.core.spi.metrics.TCPMetrics;

import org.braledex.monitoring.api.instrument.MeterRegistry;

/**
 * The metrics of the Vert.x TCP servers.
 */
class VertxNetServerMetrics extends AbstractMetrics {

    VertxNetServerMetrics(MeterRegistry registry) {
        super(registry, "vertx.net.server");
    }

    /**
     * Each call makes a new object; its meters are tagged by the address's string form.
     */
    TCPMetrics<?> forAddress(SocketAddress localAddress) {
        return new VertxTcpMetrics(this, localAddress);
    }
}
