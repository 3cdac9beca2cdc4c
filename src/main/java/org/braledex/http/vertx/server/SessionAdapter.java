/*
 * Presents a Vert.x web session as a map of attributes by forwarding each map operation to the map
 * returned by the session's data(). The session is not fetched at construction. The supplier is
 * called on the first map operation and the resulting map is cached, so every later operation,
 * read or write, acts on that same map.
 */
package org.braledex.http.vertx.server;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.braledex.http.session.Session;
import org.braledex.util.Reject;

/** Adapts the Vert.x session to the HTTP framework's {@link Session}. */
final class SessionAdapter implements Session {

    /**
     * Called only from sessionAttributes(), and only while the cache is empty, so constructing the
     * adapter never touches the session.
     */
    private final Supplier<io.vertx.reactivex.ext.web.Session> sessionSupplier;
    /**
     * Null until the first map operation; once set it is never reset.
     */
    private Map<String, Object> httpSessionAttributes;

    SessionAdapter(Supplier<io.vertx.reactivex.ext.web.Session> sessionSupplier) {
        this.sessionSupplier = Reject.checkNotNull(sessionSupplier);
    }

    private Map<String, Object> sessionAttributes() {
        if (httpSessionAttributes == null) {
            httpSessionAttributes = sessionSupplier.get().data();
        }
        return httpSessionAttributes;
    }

    @Override
    public int size() {
        return sessionAttributes().size();
    }

    @Override
    public boolean isEmpty() {
        return sessionAttributes().isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return sessionAttributes().containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return sessionAttributes().containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return sessionAttributes().get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return sessionAttributes().put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return sessionAttributes().remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> map) {
        sessionAttributes().putAll(map);
    }

    @Override
    public void clear() {
        sessionAttributes().clear();
    }

    @Override
    public Set<String> keySet() {
        // Per the Map contract, removing keys through this view removes attributes from the cached
        // map.
        return sessionAttributes().keySet();
    }

    @Override
    public Collection<Object> values() {
        return sessionAttributes().values();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return sessionAttributes().entrySet();
    }
}
