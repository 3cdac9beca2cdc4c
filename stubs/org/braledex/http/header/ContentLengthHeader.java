// Framework stand-in (see README).
package org.braledex.http.header;

import org.braledex.http.protocol.Header;

public final class ContentLengthHeader {
    public static final String NAME = "Content-Length";

    private final long length;

    private ContentLengthHeader(long length) {
        this.length = length;
    }

    public static ContentLengthHeader valueOf(Header header) throws MalformedHeaderException {
        try {
            return new ContentLengthHeader(Long.parseLong(header.getValues().get(0).trim()));
        } catch (NumberFormatException e) {
            throw new MalformedHeaderException("Content-Length is not a number: " + header.getValues(), e);
        }
    }

    public long getLength() {
        return length;
    }
}
