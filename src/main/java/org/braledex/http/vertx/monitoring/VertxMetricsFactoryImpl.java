package org.braledex.http.vertx.monitoring;

import io.vertx.core.VertxOptions;
import io.vertx.core.spi.VertxMetricsFactory;
import io.vertx.core.spi.metrics.VertxMetrics;

import java.util.Objects;

import org.braledex.monitoring.api.instrument.MeterRegistry;

/**
 * This class is in charge of providing the Vertx layer with the logic to monitor itself. The given metric
 * registry is used to create the individual metrics (like HttpClientMetrics, or ServerMetrics, etc.).
 */
public class VertxMetricsFactoryImpl implements VertxMetricsFactory {

    private final MeterRegistry registry;

    public VertxMetricsFactoryImpl(MeterRegistry registry) {
        this.registry = Objects.requireNonNull(registry);
    }

    @Override
    public VertxMetrics metrics(VertxOptions vertxOptions) {
        return new VertxMetricsImpl(registry);
    }
}
