// Framework stand-in (see README).
package org.braledex.http.protocol;

import java.util.List;

public final class Header {
    private final List<String> values;

    Header(List<String> values) {
        this.values = values;
    }

    public List<String> getValues() {
        return values;
    }
}
