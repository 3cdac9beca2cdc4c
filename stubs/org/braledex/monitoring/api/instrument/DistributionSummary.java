// Framework stand-in (see README).
package org.braledex.monitoring.api.instrument;

import java.util.concurrent.atomic.LongAdder;

public class DistributionSummary {
    private final LongAdder count = new LongAdder();
    private final LongAdder total = new LongAdder();

    public void record(long amount) {
        count.increment();
        total.add(amount);
    }

    public long count() {
        return count.sum();
    }

    public long totalAmount() {
        return total.sum();
    }

    @Override
    public String toString() {
        return "count=" + count() + " total=" + totalAmount();
    }
}
