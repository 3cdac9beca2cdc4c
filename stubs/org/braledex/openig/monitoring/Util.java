// Framework stand-in (see README).
package org.braledex.openig.monitoring;

import org.braledex.monitoring.api.instrument.Tags;

public final class Util {

    public static String toHierarchicalName(String name, Tags tags) {
        StringBuilder hierarchicalName = new StringBuilder(name);
        tags.asMap().forEach((key, value) -> hierarchicalName.append('.').append(key).append('.').append(value));
        return hierarchicalName.toString();
    }
}
