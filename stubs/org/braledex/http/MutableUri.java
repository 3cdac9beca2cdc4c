// Framework stand-in (see README).
package org.braledex.http;

import java.net.URI;

public final class MutableUri {
    private final URI uri;

    public MutableUri(URI uri) {
        this.uri = uri;
    }

    public URI asURI() {
        return uri;
    }
}
