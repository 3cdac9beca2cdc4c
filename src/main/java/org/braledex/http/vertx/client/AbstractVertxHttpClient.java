package org.braledex.http.vertx.client;

import io.vertx.core.http.HttpMethod;
import io.vertx.core.http.RequestOptions;
import io.vertx.rxjava3.core.buffer.Buffer;
import io.vertx.rxjava3.core.http.HttpClient;
import io.vertx.rxjava3.core.http.HttpClientResponse;

import java.util.Objects;

import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.http.protocol.Status;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.PromiseImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the CHF requests with a Vert.x HTTP client; the subclasses handle the response content and trailers.
 */
public abstract class AbstractVertxHttpClient implements org.braledex.http.spi.HttpClient {

    private static final Logger logger = LoggerFactory.getLogger(AbstractVertxHttpClient.class);

    private final HttpClient httpClient;

    AbstractVertxHttpClient(HttpClient httpClient) {
        this.httpClient = Objects.requireNonNull(httpClient);
    }

    @Override
    public Promise<Response, NeverThrowsException> sendAsync(Request request) {
        PromiseImpl<Response, NeverThrowsException> promise = PromiseImpl.create();
        RequestOptions options = new RequestOptions()
                .setMethod(HttpMethod.valueOf(request.getMethod()))
                .setAbsoluteURI(request.getUri().asURI().toString());
        request.getHeaders().keySet().forEach(name -> request.getHeaders().getAll(name)
                .forEach(value -> options.addHeader(name, value)));

        httpClient.rxRequest(options)
                .flatMap(vxRequest -> vxRequest.rxSend(request.getEntity().getRawContentFlowable()
                        .map(byteBuffer -> Buffer.buffer().setBytes(0, byteBuffer))))
                .subscribe(vxResponse -> {
                    Response response = new Response(Status.valueOf(vxResponse.statusCode()));
                    vxResponse.headers().forEach(header -> response.getHeaders().add(header.getKey(), header.getValue()));
                    // Called at once, within this callback: the response content is not read before its handlers are set.
                    handleResponseContentAndTrailers(vxResponse, response)
                            .then(unused -> {
                                promise.handleResult(response);
                                return null;
                            })
                            .thenOnRuntimeException(e -> {
                                response.close();
                                promise.handleResult(badGateway(request, e));
                            });
                }, error -> promise.handleResult(badGateway(request, error)));
        return promise;
    }

    private static Response badGateway(Request request, Throwable error) {
        logger.warn("Failed to send the request {} {}", request.getMethod(), request.getUri().asURI(), error);
        return new Response(Status.BAD_GATEWAY);
    }

    /**
     * Copies the content and trailers of the Vert.x response to the CHF response, as soon as it is received; the
     * promise is completed when the CHF response can be handed on.
     */
    protected abstract Promise<Void, NeverThrowsException> handleResponseContentAndTrailers(
            HttpClientResponse vxResponse, Response response);

    @Override
    public void close() {
        httpClient.close();
    }
}
