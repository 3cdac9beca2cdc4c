/*
 * Registers the HTTP meters shared by the client and server sides under the given prefix. begin
 * counts a request by method, raises the active gauge and returns a RequestMetric that holds the
 * tags and the start time. The subclass stores the status on it. end then records the response
 * time, counts the response by status, records the response bytes and lowers the gauge; reset
 * counts a reset and lowers the gauge instead. For the active gauge to return to zero, each begin
 * must be followed by exactly one end or one reset.
 */
package org.braledex.http.vertx.monitoring;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import org.braledex.monitoring.api.instrument.MeterRegistry;
import org.braledex.monitoring.api.instrument.Tags;
import org.braledex.openig.monitoring.Counters;
import org.braledex.openig.monitoring.Gauges;
import org.braledex.openig.monitoring.Summaries;
import org.braledex.openig.monitoring.Timers;

/**
 * The HTTP metrics that the server and the client sides share: each exchange is followed by a
 * {@link RequestMetric}, from the start of its request to the end of its response.
 */
abstract class AbstractHttpMetrics extends AbstractMetrics {
    private final Counters requests;
    /**
     * Keyed by the base tags without method or status, so begin, end and reset all reach the same
     * adder.
     */
    private final Gauges<LongAdder> activeRequests;
    private final Summaries requestBytes;
    private final Timers responseTime;
    private final Counters responses;
    private final Summaries responseBytes;
    private final Counters requestResets;
    /**
     * Package-visible so that the subclasses' WebSocket callbacks can raise and lower it.
     */
    final Gauges<LongAdder> activeWebSockets;

    AbstractHttpMetrics(MeterRegistry registry, String prefix) {
        super(registry, prefix);
        requests = counters(MetricsNaming.HTTP_REQUESTS_COUNT, "Number of requests, by method");
        activeRequests = longGauges(MetricsNaming.HTTP_ACTIVE_REQUESTS, "Number of requests being processed");
        requestBytes = summaries(MetricsNaming.HTTP_REQUEST_BYTES, "Size of the requests, in bytes");
        responseTime = timers(MetricsNaming.HTTP_RESPONSE_TIME, "Time from request start to response end");
        responses = counters(MetricsNaming.HTTP_RESPONSES_COUNT, "Number of responses, by status");
        responseBytes = summaries(MetricsNaming.HTTP_RESPONSE_BYTES, "Size of the responses, in bytes");
        requestResets = counters(MetricsNaming.HTTP_REQUEST_RESETS_COUNT, "Number of requests reset");
        activeWebSockets = longGauges(MetricsNaming.HTTP_ACTIVE_WS_CONNECTIONS, "Number of active WebSockets");
    }

    /** One HTTP exchange. */
    static final class RequestMetric {
        private final Tags tags;
        /**
         * Captured when the metric is created, that is in begin.
         */
        private final long start = System.nanoTime();
        /**
         * Stays 0 until a subclass sets it; an end with no status set counts under status "0".
         */
        int status;

        private RequestMetric(Tags tags) {
            this.tags = tags;
        }
    }

    RequestMetric begin(Tags tags, String method) {
        // Only the request counter carries the method tag; the other meters use the base tags.
        requests.get(tags.and("method", method)).increment();
        activeRequests.get(tags).increment();
        return new RequestMetric(tags);
    }

    void requestBytes(RequestMetric requestMetric, long bytes) {
        requestBytes.get(requestMetric.tags).record(bytes);
    }

    void end(RequestMetric requestMetric, long bytes) {
        Tags tags = requestMetric.tags;
        // Elapsed time since begin: created at 1_000 ns and ended at 5_000 ns records 4_000 ns.
        responseTime.get(tags).record(System.nanoTime() - requestMetric.start, TimeUnit.NANOSECONDS);
        responses.get(tags.and("status", String.valueOf(requestMetric.status))).increment();
        responseBytes.get(tags).record(bytes);
        activeRequests.get(tags).decrement();
    }

    /**
     * A reset records no response time, status or response bytes.
     */
    void reset(RequestMetric requestMetric) {
        requestResets.get(requestMetric.tags).increment();
        activeRequests.get(requestMetric.tags).decrement();
    }
}
