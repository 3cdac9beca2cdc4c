/*
 * Records the meters of each Vert.x pool, tagged by pool type and name, under "vertx.pool".
 * forInstance looks up the three gauges once, and the returned PoolMetrics updates them as Vert.x
 * moves a task through the pool. submitted raises pending and returns the time. begin lowers
 * pending, records the queue time, raises in-use and updates the ratio. end lowers in-use, updates
 * the ratio, records the usage time and counts a completion. A rejected task only lowers pending.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.spi.metrics.PoolMetrics;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.LongAdder;

import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Tags;
import org.braledex.openig.monitoring.Counters;
import org.braledex.openig.monitoring.Gauges;
import org.braledex.openig.monitoring.Timers;

/**
 * The metrics of the Vert.x pools (the worker pools among them), by pool type and name.
 */
class VertxPoolMetrics extends AbstractMetrics {
    private final Timers queueTime;
    private final Gauges<LongAdder> queuePending;
    private final Timers usage;
    private final Gauges<LongAdder> inUse;
    private final Gauges<AtomicReference<Double>> ratio;
    private final Counters completed;

    VertxPoolMetrics(MeterRegistry registry) {
        super(registry, "vertx.pool");
        queueTime = timers(MetricsNaming.POOL_QUEUE_TIME, "Time spent in the queue before being processed");
        queuePending = longGauges(MetricsNaming.POOL_QUEUE_PENDING, "Number of elements waiting in the queue");
        usage = timers(MetricsNaming.POOL_USAGE, "Time spent using the resources");
        inUse = longGauges(MetricsNaming.POOL_IN_USE, "Number of resources in use");
        ratio = doubleGauges(MetricsNaming.POOL_USAGE_RATIO, "Resources in use, as a ratio of the pool's max size");
        completed = counters(MetricsNaming.POOL_COMPLETED, "Number of elements done with the resource");
    }

    /**
     * The gauges are fetched here once, so the callbacks update them without a lookup; the timers
     * and the counter are still looked up on each call.
     */
    PoolMetrics<?> forInstance(String type, String name, int maxSize) {
        Tags tags = Tags.of("type", type).and("name", name);
        LongAdder pending = queuePending.get(tags);
        LongAdder used = inUse.get(tags);
        AtomicReference<Double> usedRatio = ratio.get(tags);
        return new PoolMetrics<Long>() {
            @Override
            public Long submitted() {
                // The returned time is the token Vert.x passes to rejected or begin.
                pending.increment();
                return System.nanoTime();
            }

            @Override
            public void rejected(Long submitted) {
                pending.decrement();
            }

            @Override
            public Long begin(Long submitted) {
                // Leaves the queue, so pending goes down before the resource is counted as in use.
                pending.decrement();
                long now = System.nanoTime();
                queueTime.get(tags).record(now - submitted, TimeUnit.NANOSECONDS);
                used.increment();
                // For example, 3 in use with a maxSize of 20 gives 0.15; a maxSize of 0 gives
                // Infinity, or NaN when none is in use.
                usedRatio.set(used.doubleValue() / maxSize);
                return now;
            }

            @Override
            public void end(Long begun, boolean succeeded) {
                used.decrement();
                // Recomputed after the decrement, so it reflects the resources still in use.
                usedRatio.set(used.doubleValue() / maxSize);
                usage.get(tags).record(System.nanoTime() - begun, TimeUnit.NANOSECONDS);
                // Counts every finished task, whether it succeeded or not.
                completed.get(tags).increment();
            }
        };
    }
}
