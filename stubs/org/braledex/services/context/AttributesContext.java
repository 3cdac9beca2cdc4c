// Framework stand-in (see README).
package org.braledex.services.context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AttributesContext extends Context {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public AttributesContext(Context parent) {
        super(parent);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
