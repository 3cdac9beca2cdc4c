/*
 * Keeps the TCP meters of one local address: an active-connection gauge and counters of bytes
 * read, bytes written and errors, named under the prefix of the metrics passed in. Each callback
 * updates the one matching meter. The socket metric type is Void, so connected keeps no per-socket
 * state and every count is per local address.
 */
package org.braledex.http.vertx.monitoring;

import io.vertx.core.net.SocketAddress;
import io.vertx.core.spi.metrics.TCPMetrics;

import java.util.concurrent.atomic.LongAdder;

import org.braledex.monitoring.api.instrument.Counter;
import org.braledex.monitoring.api.instrument.Tags;

/**
 * The TCP metrics of one local address, named after the prefix of the given metrics: the net classes use it as it
 * is, the HTTP classes extend it.
 */
class VertxTcpMetrics implements TCPMetrics<Void> {
    /**
     * Package-visible so that the HTTP subclasses tag their request and WebSocket meters the same
     * way.
     */
    final Tags tags;
    private final LongAdder activeConnections;
    private final Counter bytesRead;
    private final Counter bytesWritten;
    private final Counter errors;

    VertxTcpMetrics(AbstractMetrics metrics, Object localAddress) {
        // With a null local address the tags are empty, so every such instance shares the untagged
        // meters.
        this.tags = localAddress == null ? Tags.empty() : Tags.of("address", localAddress.toString());
        // The gauge's adder is fetched once here; connected and disconnected then raise and lower
        // it directly.
        this.activeConnections = metrics.longGauges(MetricsNaming.NET_ACTIVE_CONNECTIONS, "Active connections").get(tags);
        this.bytesRead = metrics.counter(MetricsNaming.NET_BYTES_READ, tags, "Number of bytes read");
        this.bytesWritten = metrics.counter(MetricsNaming.NET_BYTES_WRITTEN, tags, "Number of bytes written");
        this.errors = metrics.counter(MetricsNaming.NET_ERROR_COUNT, tags, "Number of errors");
    }

    @Override
    public Void connected(SocketAddress remoteAddress, String remoteName) {
        activeConnections.increment();
        return null;
    }

    @Override
    public void disconnected(Void socketMetric, SocketAddress remoteAddress) {
        activeConnections.decrement();
    }

    @Override
    public void bytesRead(Void socketMetric, SocketAddress remoteAddress, long numberOfBytes) {
        // Adds the byte count Vert.x reports for this read; the remote address is not used as a
        // tag.
        bytesRead.increment(numberOfBytes);
    }

    @Override
    public void bytesWritten(Void socketMetric, SocketAddress remoteAddress, long numberOfBytes) {
        bytesWritten.increment(numberOfBytes);
    }

    @Override
    public void exceptionOccurred(Void socketMetric, SocketAddress remoteAddress, Throwable t) {
        // Every exception counts once, whatever its type.
        errors.increment();
    }
}
