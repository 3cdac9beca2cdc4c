// Framework stand-in (see README).
package org.braledex.services.context;

import java.util.UUID;

public final class RootContext extends Context {
    private final String rootId = UUID.randomUUID().toString();

    public RootContext() {
        super(null);
    }

    public String getRootId() {
        return rootId;
    }
}
