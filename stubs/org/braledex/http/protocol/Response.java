// Framework stand-in (see README).
package org.braledex.http.protocol;

import java.io.Closeable;

public final class Response implements Closeable {
    private final Status status;
    private final Headers headers = new Headers();
    private final Headers trailers = new Headers();
    private final Entity entity = new Entity();

    public Response(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Headers getTrailers() {
        return trailers;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public void close() {
        entity.close();
    }
}
