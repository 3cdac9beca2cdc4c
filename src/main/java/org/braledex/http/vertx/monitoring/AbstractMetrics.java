/*
 * Base for metric groups that turns a short metric name into a full name by prefixing it, then
 * builds counters, gauges, summaries and timers on one shared MeterRegistry. Each factory method
 * passes the full name, the description and the registry to a helper. Most helpers return a
 * collection keyed later by tags, while gauge registers immediately and counter picks the counter
 * for one tag set.
 */
package org.braledex.http.vertx.monitoring;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.LongAdder;

import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.Gauge;
import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Tags;
import org.braledex.openig.monitoring.Counters;
import org.braledex.openig.monitoring.Gauges;
import org.braledex.openig.monitoring.Summaries;
import org.braledex.openig.monitoring.Timers;
import org.braledex.openig.monitoring.Util;

/**
 * Helper class to create metrics objects from instruments. The names are built from a provided prefix
 * followed by a dot and the metric name.
 */
abstract class AbstractMetrics implements BraledexMetrics {
    /**
     * The constructor rejects null here, so every factory method can pass the registry on without
     * checking it.
     */
    protected final MeterRegistry registry;
    /**
     * A null prefix is also rejected, so baseName never yields "null.".
     */
    protected final String prefix;

    AbstractMetrics(MeterRegistry registry, String prefix) {
        this.registry = Objects.requireNonNull(registry);
        this.prefix = Objects.requireNonNull(prefix);
    }

    @Override
    public String baseName() {
        // For prefix "vertx.http" and name "requests", the full name becomes
        // "vertx.http.requests".
        return prefix + ".";
    }

    protected Counters counters(String name, String description) {
        return new Counters(baseName() + name, description, registry);
    }

    /**
     * Each tag set gets its own LongAdder, starting from zero, and the meter reads it as a double.
     */
    protected Gauges<LongAdder> longGauges(String name, String description) {
        return new Gauges<>(baseName() + name, description, LongAdder::new, LongAdder::doubleValue, registry);
    }

    /**
     * Registration happens at once, and the caller keeps the LongAdder to update the reading
     * later; the hierarchical name is derived from both the full name and the tags.
     */
    protected void gauge(String name, LongAdder value, Tags tags, String description) {
        String fullName = baseName() + name;
        Gauge.builder(fullName, value, LongAdder::doubleValue)
                .description(description)
                .tags(tags)
                .hierarchicalName(Util.toHierarchicalName(fullName, tags))
                .register(registry);
    }

    protected Counter counter(String name, Tags tags, String description) {
        // A new Counters group is built on every call and only the counter for the given tags is
        // returned; null tags are rejected before the lookup.
        return new Counters(baseName() + name, description, registry).get(Objects.requireNonNull(tags));
    }

    protected Gauges<AtomicReference<Double>> doubleGauges(String name, String description) {
        // Each tag set gets its own AtomicReference, starting at 0.0, and the gauge reports
        // whatever value was last stored in it.
        return new Gauges<>(baseName() + name, description,
                            () -> new AtomicReference<>(0D), AtomicReference::get, registry);
    }

    protected Summaries summaries(String name, String description) {
        return new Summaries(baseName() + name, description, registry);
    }

    protected Timers timers(String name, String description) {
        return new Timers(baseName() + name, description, registry);
    }
}
