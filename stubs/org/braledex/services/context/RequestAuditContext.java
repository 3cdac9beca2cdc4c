// Framework stand-in (see README).
package org.braledex.services.context;

import java.time.Instant;

public final class RequestAuditContext extends Context {
    private final Instant requestReceivedTime;

    public RequestAuditContext(Context parent, Instant requestReceivedTime) {
        super(parent);
        this.requestReceivedTime = requestReceivedTime;
    }
}
