// Framework stand-in (see README).
package org.braledex.http.protocol;

import java.io.Closeable;
import java.net.URI;

import org.braledex.http.MutableUri;

public final class Request implements Closeable {
    private final Headers headers = new Headers();
    private final Entity entity = new Entity();
    private String method;
    private String version;
    private MutableUri uri;

    public String getMethod() {
        return method;
    }

    public Request setMethod(String method) {
        this.method = method;
        return this;
    }

    public Request setVersion(String version) {
        this.version = version;
        return this;
    }

    public MutableUri getUri() {
        return uri;
    }

    public Request setUri(URI uri) {
        this.uri = new MutableUri(uri);
        return this;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public void close() {
        entity.close();
    }
}
