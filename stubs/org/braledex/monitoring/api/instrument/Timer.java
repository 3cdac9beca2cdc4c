// Framework stand-in (see README).
package org.braledex.monitoring.api.instrument;

import java.util.concurrent.TimeUnit;

public final class Timer extends DistributionSummary {
    public void record(long amount, TimeUnit unit) {
        record(unit.toNanos(amount));
    }

    @Override
    public String toString() {
        return super.toString() + "ns";
    }
}
