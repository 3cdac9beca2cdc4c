// Framework stand-in (see README).
package org.braledex.openig.monitoring;

import org.braledex.monitoring.api.instrument.DistributionSummary;
import org.braledex.monitoring.api.instrument.MeterRegistry;

public final class Summaries extends Meters<DistributionSummary> {
    public Summaries(String name, String description, MeterRegistry registry) {
        super(name, registry, DistributionSummary::new);
    }
}
