// Framework stand-in (see README).
package org.braledex.http.protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.braledex.http.header.ContentLengthHeader;
import org.braledex.http.header.MalformedHeaderException;

public final class Headers {
    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void add(String name, String value) {
        values.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
    }

    public void put(String name, String value) {
        values.put(name, new ArrayList<>(List.of(value)));
    }

    public Header get(String name) {
        List<String> headerValues = values.get(name);
        return headerValues == null ? null : new Header(List.copyOf(headerValues));
    }

    public ContentLengthHeader get(Class<ContentLengthHeader> type) throws MalformedHeaderException {
        Header header = get(ContentLengthHeader.NAME);
        return header == null ? null : ContentLengthHeader.valueOf(header);
    }

    public List<String> getAll(String name) {
        return values.getOrDefault(name, List.of());
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
