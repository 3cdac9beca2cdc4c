// Framework stand-in (see README).
package org.braledex.monitoring.api.instrument;

import java.util.function.DoubleSupplier;
import java.util.function.ToDoubleFunction;

public final class Gauge {
    private final DoubleSupplier value;

    private Gauge(DoubleSupplier value) {
        this.value = value;
    }

    public static <T> Builder builder(String name, T state, ToDoubleFunction<T> valueFunction) {
        return new Builder(new Gauge(() -> valueFunction.applyAsDouble(state)), name);
    }

    public double value() {
        return value.getAsDouble();
    }

    @Override
    public String toString() {
        return String.valueOf(value());
    }

    public record Builder(Gauge gauge, String hierarchicalName) {
        public Builder description(String description) {
            return this;
        }

        public Builder tags(Tags tags) {
            return this;
        }

        public Builder hierarchicalName(String hierarchicalName) {
            return new Builder(gauge, hierarchicalName);
        }

        public Gauge register(MeterRegistry registry) {
            return registry.register(hierarchicalName, () -> gauge);
        }
    }
}
