// Framework stand-in (see README).
package org.braledex.openig.monitoring;

import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.MeterRegistry;

public final class Counters extends Meters<Counter> {
    public Counters(String name, String description, MeterRegistry registry) {
        super(name, registry, Counter::new);
    }
}
