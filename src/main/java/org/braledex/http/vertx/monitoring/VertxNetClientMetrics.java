/*
 * Names the TCP client meters under "vertx.net.client"; each client gets a plain VertxTcpMetrics
 * tagged by its local address.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.spi.metrics.TCPMetrics;

import org.braledex.monitoring.api.instrument.MeterRegistry;

/**
 * The metrics of the Vert.x TCP clients.
 */
class VertxNetClientMetrics extends AbstractMetrics {

    VertxNetClientMetrics(MeterRegistry registry) {
        super(registry, "vertx.net.client");
    }

    /**
     * A null local address gives untagged meters.
     */
    TCPMetrics<?> forAddress(String localAddress) {
        return new VertxTcpMetrics(this, localAddress);
    }
}
