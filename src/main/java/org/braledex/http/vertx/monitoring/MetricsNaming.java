/*
 * Holds the metric name suffixes shared by the HTTP, net and pool metric groups; each one is
 * joined to a group prefix to form a full metric name. The constants are package-private, and the
 * class cannot be instantiated.
 */
package org.braledex.http.vertx.monitoring;

/**
 * Util class that holds common metric names.
 */
final class MetricsNaming {
    /**
     * HTTP names cover request queueing, active requests and WebSocket connections, request and
     * response counts, byte totals, response time and request resets.
     */
    static final String HTTP_QUEUE_TIME = "queue.time";
    static final String HTTP_QUEUE_PENDING = "queue.pending";
    static final String HTTP_ACTIVE_REQUESTS = "active.requests";
    static final String HTTP_REQUESTS_COUNT = "requests";
    static final String HTTP_REQUEST_BYTES = "request.bytes";
    static final String HTTP_RESPONSE_TIME = "response.time";
    static final String HTTP_RESPONSES_COUNT = "responses";
    static final String HTTP_RESPONSE_BYTES = "response.bytes";
    static final String HTTP_ACTIVE_WS_CONNECTIONS = "active.ws.connections";
    static final String HTTP_REQUEST_RESETS_COUNT = "request.resets";

    /**
     * Connection-level names cover active connections, bytes read and written, and errors.
     */
    static final String NET_ACTIVE_CONNECTIONS = "active.connections";
    static final String NET_BYTES_READ = "bytes.read";
    static final String NET_BYTES_WRITTEN = "bytes.written";
    static final String NET_ERROR_COUNT = "errors";

    /**
     * This has the same value as HTTP_QUEUE_TIME, so the two full names differ only when different
     * prefixes are used.
     */
    static final String POOL_QUEUE_TIME = "queue.time";
    static final String POOL_QUEUE_PENDING = "queue.pending";
    static final String POOL_USAGE = "usage";
    static final String POOL_IN_USE = "in.use";
    static final String POOL_USAGE_RATIO = "ratio";
    static final String POOL_COMPLETED = "completed";

    /**
     * The private constructor blocks instantiation, because the class only groups constants.
     */
    private MetricsNaming() {
    }
}
