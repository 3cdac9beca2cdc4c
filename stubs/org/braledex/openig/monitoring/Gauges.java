// Framework stand-in (see README).
package org.braledex.openig.monitoring;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import org.braledex.monitoring.api.instrument.Gauge;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Tags;

public final class Gauges<T> {
    private final String name;
    private final Supplier<T> stateFactory;
    private final ToDoubleFunction<T> valueFunction;
    private final MeterRegistry registry;
    private final Map<String, T> states = new ConcurrentHashMap<>();

    public Gauges(String name, String description, Supplier<T> stateFactory, ToDoubleFunction<T> valueFunction,
            MeterRegistry registry) {
        this.name = name;
        this.stateFactory = stateFactory;
        this.valueFunction = valueFunction;
        this.registry = registry;
    }

    public T get(Tags tags) {
        return states.computeIfAbsent(Util.toHierarchicalName(name, tags), hierarchicalName -> {
            T state = stateFactory.get();
            Gauge.builder(name, state, valueFunction).hierarchicalName(hierarchicalName).register(registry);
            return state;
        });
    }
}
