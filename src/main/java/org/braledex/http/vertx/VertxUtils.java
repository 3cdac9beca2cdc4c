package org.braledex.http.vertx;

import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpVersion;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.braledex.http.handler.HttpClientHandler;
import org.braledex.util.Options;
import org.slf4j.Logger;

/**
 * Conversions between the framework's and Vert.x's types.
 */
public final class VertxUtils {

    private VertxUtils() {
    }

    /**
     * Maps the client options (connect timeout, SO timeout as an idle timeout, max connections) to Vert.x's,
     * logged at debug.
     */
    public static HttpClientOptions httpClientOptions(Options options, Logger logger) {
        Duration connectTimeout = options.get(HttpClientHandler.OPTION_CONNECT_TIMEOUT);
        Duration soTimeout = options.get(HttpClientHandler.OPTION_SO_TIMEOUT);
        int maxConnections = options.get(HttpClientHandler.OPTION_MAX_CONNECTIONS);
        logger.debug("Vert.x HTTP client: connect timeout {}, idle timeout {}, max connections {}",
                connectTimeout, soTimeout, maxConnections);
        return new HttpClientOptions()
                .setConnectTimeout((int) connectTimeout.toMillis())
                .setIdleTimeout((int) soTimeout.toMillis())
                .setIdleTimeoutUnit(TimeUnit.MILLISECONDS)
                .setMaxPoolSize(maxConnections);
    }

    /** Returns the HTTP version as the framework writes it: "HTTP/1.0", "HTTP/1.1" or "HTTP/2.0". */
    public static String httpVersion(HttpVersion version) {
        return switch (version) {
            case HTTP_1_0 -> "HTTP/1.0";
            case HTTP_1_1 -> "HTTP/1.1";
            case HTTP_2 -> "HTTP/2.0";
        };
    }
}
