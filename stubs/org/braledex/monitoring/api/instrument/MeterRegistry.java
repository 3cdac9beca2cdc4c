// Framework stand-in (see README).
package org.braledex.monitoring.api.instrument;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Supplier;

public final class MeterRegistry {
    private final Map<String, Object> meters = new ConcurrentSkipListMap<>();

    @SuppressWarnings("unchecked")
    public <M> M register(String hierarchicalName, Supplier<M> meter) {
        return (M) meters.computeIfAbsent(hierarchicalName, name -> meter.get());
    }

    public Map<String, Object> getMeters() {
        return Collections.unmodifiableMap(meters);
    }
}
