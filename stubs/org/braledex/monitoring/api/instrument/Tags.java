// Framework stand-in (see README).
package org.braledex.monitoring.api.instrument;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class Tags {
    private final Map<String, String> tags;

    private Tags(Map<String, String> tags) {
        this.tags = Collections.unmodifiableMap(tags);
    }

    public static Tags empty() {
        return new Tags(new TreeMap<>());
    }

    public static Tags of(String key, String value) {
        return empty().and(key, value);
    }

    public Tags and(String key, String value) {
        Map<String, String> more = new TreeMap<>(tags);
        more.put(key, value);
        return new Tags(more);
    }

    public Map<String, String> asMap() {
        return tags;
    }
}
