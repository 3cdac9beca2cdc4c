package org.braledex.http.vertx.client;

import io.vertx.rxjava3.core.Vertx;

import java.util.Objects;

import org.braledex.http.handler.HttpClientHandler;
import org.braledex.http.spi.HttpClient;
import org.braledex.http.spi.HttpClientProvider;
import org.braledex.http.vertx.VertxUtils;
import org.braledex.util.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http client provider that returns an http client implementation that uses Vertx
 * as the underlying transport layer.
 */
public class VertxHttpClientProvider implements HttpClientProvider {

    private static final Logger logger = LoggerFactory.getLogger(VertxHttpClientProvider.class);

    private final Vertx vertx;

    private final boolean reactive;

    /**
     * Constructs a new http client provider backed by Vertx.
     *
     * @param vertx
     *            The vertx instance to which this client should couple.
     * @param reactive
     *            Whether this provider is using reactive methods or not.
     */
    public VertxHttpClientProvider(Vertx vertx, boolean reactive) {
        // A null Vertx fails at construction instead of in newHttpClient.
        this.vertx = Objects.requireNonNull(vertx);
        this.reactive = reactive;
    }

    @Override
    public HttpClient newHttpClient(Options options) {
        // Each call builds a new Vertx http client from the given options; whether it is reactive
        // is fixed at construction.
        if (reactive) {
            return new VertxHttpClientReactive(vertx.createHttpClient(VertxUtils.httpClientOptions(options, logger)));
        } else {
            // Only the non-reactive client receives the temporary storage option, and options.get
            // here throws NullPointerException when options is null.
            return new VertxHttpClient(vertx.createHttpClient(VertxUtils.httpClientOptions(options, logger)),
                    options.get(HttpClientHandler.OPTION_TEMPORARY_STORAGE));
        }
    }
}
