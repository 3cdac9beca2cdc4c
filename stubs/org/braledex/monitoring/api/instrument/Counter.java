// Framework stand-in (see README).
package org.braledex.monitoring.api.instrument;

import java.util.concurrent.atomic.LongAdder;

public final class Counter {
    private final LongAdder count = new LongAdder();

    public void increment() {
        count.increment();
    }

    public void increment(long amount) {
        count.add(amount);
    }

    public long count() {
        return count.sum();
    }

    @Override
    public String toString() {
        return String.valueOf(count());
    }
}
