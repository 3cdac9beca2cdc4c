package org.braledex.http.vertx.monitoring;

/**
 * Interface that supports the base metrics name.
 */
interface BraledexMetrics {

    String baseName();
}
