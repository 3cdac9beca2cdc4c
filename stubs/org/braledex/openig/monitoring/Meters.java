// Framework stand-in (see README).
package org.braledex.openig.monitoring;

import java.util.function.Supplier;

import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Tags;

abstract class Meters<M> {
    private final String name;
    private final MeterRegistry registry;
    private final Supplier<M> meter;

    Meters(String name, MeterRegistry registry, Supplier<M> meter) {
        this.name = name;
        this.registry = registry;
        this.meter = meter;
    }

    public M get(Tags tags) {
        return registry.register(Util.toHierarchicalName(name, tags), meter);
    }
}
