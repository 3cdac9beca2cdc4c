// Framework stand-in (see README).
package org.braledex.openig.monitoring;

import org.braledex.monitoring.api.instrument.Timer;
import org.braledex.monitoring.api.instrument.MeterRegistry;

public final class Timers extends Meters<Timer> {
    public Timers(String name, String description, MeterRegistry registry) {
        super(name, registry, Timer::new);
    }
}
