package org.braledex.http.vertx.server;

import io.reactivex.rxjava3.core.Flowable;
import io.vertx.core.Handler;
import io.vertx.core.http.HttpClosedException;
import io.vertx.core.http.HttpMethod;
import io.vertx.rxjava3.WriteStreamSubscriber;
import io.vertx.rxjava3.core.MultiMap;
import io.vertx.rxjava3.core.http.HttpServerRequest;
import io.vertx.rxjava3.core.http.HttpServerResponse;
import io.vertx.rxjava3.core.net.HostAndPort;
import io.vertx.rxjava3.core.net.SocketAddress;

import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.braledex.http.DescribedHttpApplication;
import org.braledex.http.HttpApplication;
import org.braledex.http.HttpApplicationException;
import org.braledex.http.filter.TransactionIdInboundFilter;
import org.braledex.http.handler.DescribableHandler;
import org.braledex.http.handler.Handlers;
import org.braledex.http.header.ContentLengthHeader;
import org.braledex.http.header.MalformedHeaderException;
import org.braledex.http.io.Buffer;
import org.braledex.http.io.IO;
import org.braledex.http.io.OverflowException;
import org.braledex.http.protocol.Entity;
import org.braledex.http.protocol.Header;
import org.braledex.http.protocol.Headers;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.http.protocol.Status;
import org.braledex.http.routing.UriRouterContext;
import org.braledex.http.util.Uris;
import org.braledex.http.vertx.VertxUtils;
import org.braledex.openig.http.protocol.ResponseUtils;
import org.braledex.services.context.AttributesContext;
import org.braledex.services.context.ClientContext;
import org.braledex.services.context.Context;
import org.braledex.services.context.RequestAuditContext;
import org.braledex.services.context.RootContext;
import org.braledex.util.Closeables;
import org.braledex.util.Factory;
import org.braledex.util.Strings;
import org.braledex.util.annotations.VisibleForTesting;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.PromiseImpl;
import org.braledex.util.promise.Promises;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegates the requests to a CHF {@link HttpApplication} instance which is wrapped in a {@link org.braledex.http.Handler}.
 */
public class ChfApplicationWebHandler implements Handler<HttpServerRequest> {

    /**
     * Specific Http method that we know they should not have an entity body.
     */
    private static final HttpMethod NON_ENTITY_METHOD = HttpMethod.TRACE;

    /**
     * Use this constant to specify the absence or a non-specific length to some vert.x API.
     */
    private static final long UNDEFINED_CONTENT_LENGTH = -1L;

    private static final Logger logger = LoggerFactory.getLogger(ChfApplicationWebHandler.class);
    public static final String VERTX_SERVER_REQUEST = "io.vertx.core.http.HttpServerRequest";

    private final HttpApplication httpApplication;
    private final String routingPrefix;
    private final boolean preserveOriginalQueryString;
    private final boolean reactive;
    private final Factory<Buffer> bufferFactory;
    private final Clock clock;

    private DescribableHandler describedHandler;

    @VisibleForTesting
    ChfApplicationWebHandler(HttpApplication httpApplication,
                             boolean trustTransactionIdHeader,
                             boolean reactive,
                             Clock clock) {
        // This defaults to the empty routing prefix and does not preserve the original query
        // string.
        this(httpApplication, trustTransactionIdHeader, "", false, reactive, clock);
    }

    /**
     * Builds a CHF Application web handler.
     *
     * @param httpApplication
     *         http application
     * @param trustTransactionIdHeader
     *         whether to trust the transaction id header
     * @param routingPrefix
     *         the prefix from which the Ig routes, blank otherwise.
     * @param preserveOriginalQueryString
     *         whether to preserve the original query string when handling the requests.
     * @param reactive
     *         whether to use the reactive streams mechanism (through {@link io.vertx.rxjava3.core.streams.ReadStream}/{@link io.vertx.rxjava3.core.streams.WriteStream})
     *         or not.
     * @param clock
     *         Clock to use to store the request timestamp.
     */
    public ChfApplicationWebHandler(HttpApplication httpApplication,
                                    boolean trustTransactionIdHeader,
                                    String routingPrefix,
                                    boolean preserveOriginalQueryString,
                                    boolean reactive,
                                    Clock clock) {
        this.httpApplication = httpApplication;
        this.routingPrefix = routingPrefix;
        this.preserveOriginalQueryString = preserveOriginalQueryString;
        this.reactive = reactive;
        this.clock = clock;

        try {
            this.describedHandler = Handlers.chainOf(httpApplication.start(),
                    new TransactionIdInboundFilter(trustTransactionIdHeader));
            // An API descriptor is attached only for applications that provide one.
            if (httpApplication instanceof DescribedHttpApplication app) {
                this.describedHandler.api(app.getApiProducer());
            }
        } catch (HttpApplicationException e) {
            logger.error("Error while starting the application.", e);
            // Every request will then be answered with an internal server error
            this.describedHandler = Handlers.asDescribableHandler(Handlers.internalServerErrorHandler(e));
        }

        // The buffer factory is taken even when startup failed, so every request still has a
        // factory for body handling.
        this.bufferFactory = httpApplication.getBufferFactory();
    }

    /**
     * Cleanup all the internal resources, and destroy the HTTP application instance.
     */
    void destroy() {
        httpApplication.stop();
        describedHandler = null;
    }

    @Override
    public void handle(HttpServerRequest request) {
        try {
            handle0(request);
        } catch (RuntimeException re) {
            // Log the failure and make sure the client gets an error response or a reset connection.
            logger.error("An error occurred while processing the request", re);
            handleVertxResponseClosing(request.response());
        }
    }

    private void handle0(HttpServerRequest vxRequest) {
        var vxResponse = vxRequest.response();

        if (logger.isTraceEnabled()) {
            logger.trace("Received request: ");
            logger.trace("* Method: {}", vxRequest.method());
            logger.trace("* Path: {}", vxRequest.path());
            logger.trace("* Headers: {}", vxRequest.headers().entries());
        }

        // The root context is created first so its id can appear in the logs even when URI parsing
        // fails.
        var rootContext = new RootContext();

        // This is decided before the body is handled because it determines whether the request is
        // paused or read.
        var isWebSocketRequest = isWebSocketUpgradeRequest(vxRequest);

        var chfRequest = new Request();
        try {
            prepareChfRequest(vxRequest, chfRequest);
        } catch (URISyntaxException e) {
            logger.warn("Failed to parse URI - exchangeId:{}", rootContext.getRootId(), e);
            // A bad URI or host answers 400 at once, before any body is read or the application is
            // called.
            handleRequestException(vxResponse, "Invalid URI syntax");
            return;
        } catch (UnknownHostException e) {
            logger.warn("Failed to identify request host - exchangeId:{}", rootContext.getRootId(), e);
            handleRequestException(vxResponse, "Missing required host");
            return;
        }

        // The steps run in order: read or attach the body, run the handler chain, write the
        // response and close it, then close the request. A body that is too large skips the
        // application and answers 413. Any runtime exception along the way ends in a 500 or a
        // connection reset.
        handleRequestBody(vxRequest, isWebSocketRequest, chfRequest.getEntity())
                .thenAsync(unused -> describedHandler.handle(createContextChain(rootContext, chfRequest, vxRequest), chfRequest),
                        error -> handleRequestBodyTooLarge(error))
                .thenAsync(chfResponse -> writeResponse(chfResponse, vxResponse, isWebSocketRequest)
                        .thenFinally(() -> Closeables.closeSilently(chfResponse)))
                .thenFinally(chfRequest::close)
                .thenOnRuntimeException(re -> {
                    logger.error("Failed to handle the http exchange - exchangeId:{} - {} {}",
                            rootContext.getRootId(),
                            vxRequest.method().name(),
                            vxRequest.path(),
                            re);
                    handleVertxResponseClosing(vxResponse);
                });
    }

    private Promise<Response, NeverThrowsException> handleRequestBodyTooLarge(OverflowException exception) {
        logger.info("Request body too large, can't handle it.", exception);
        return ResponseUtils.newEmptyResponseAsync(Status.PAYLOAD_TOO_LARGE);
    }

    private void handleVertxResponseClosing(HttpServerResponse vxResponse) {
        // The best behaviour depends on whether the response has already been sent or not.

        if (!vxResponse.headWritten() && !vxResponse.ended()) {
            // Nothing has been sent yet, we can safely return a proper response.
            logger.trace("Nothing has been sent yet. Can return a clean HTTP 500 error.");
            sendInternalError(vxResponse);
        } else if (vxResponse.reset()) {
            // A response has been partially sent to the client, the connection has been reset.
            // Since no data can be written anymore, we can't return anything.
            logger.trace("A response has been partially sent, can't return an HTTP 500. Reset the connection instead.");
        } else {
            // Can't really do anything, the response has been completely sent, what can we do?
            logger.trace("A response has already been sent, and the connection is closed. Nothing to do.");
        }
    }

    private void sendInternalError(HttpServerResponse response) {
        // Headers already copied from the application response are cleared, so they do not
        // accompany the empty 500.
        response.headers().clear();
        response.putHeader("Content-Length", "0");
        response.setStatusCode(Status.INTERNAL_SERVER_ERROR.getCode());
        logResponseDetails(response, false);
        try {
            response.end();
        } catch (RuntimeException re) {
            // If even the 500 cannot be sent, the connection is reset so the client does not wait
            // for the rest of a response.
            response.reset();
            logger.error("An error occurred while sending the HTTP 500 error", re);
        }
    }

    private void handleRequestException(HttpServerResponse vxResponse, String reason) {
        vxResponse.setStatusCode(Status.BAD_REQUEST.getCode())
                .putHeader("Content-Type", "text/plain")
                .putHeader("X-Content-Type-Options", "nosniff")
                .end(reason);
        logResponseDetails(vxResponse, false);
    }

    private Promise<Void, OverflowException> handleRequestBody(HttpServerRequest vxRequest,
                                                               boolean isWebSocketRequest,
                                                               Entity chfRequestEntity) {
        try {
            if (isWebSocketRequest) {
                // A WebSocket upgrade gets no entity. The request is paused so Vert.x delivers no
                // data before the application takes over the connection.
                vxRequest.pause();
            } else if (!NON_ENTITY_METHOD.equals(vxRequest.method())) {
                if (!reactive) {
                    var bodyHandler = new StreamedBodyHandler(bufferFactory);
                    vxRequest.handler(bodyHandler::appendBuffer)
                            .exceptionHandler(bodyHandler::handleException)
                            .endHandler(bodyHandler::handle);
                    // The returned promise completes only once the whole body has been read. An
                    // OverflowException from the body handler fails it and leads to the 413
                    // response.
                    return bodyHandler.requestBody()
                            .then(result -> {
                                chfRequestEntity.setRawContentInputStream(IO.newBranchingInputStream(result, bufferFactory));
                                return null;
                            });
                } else {
                    // In reactive mode the body is not read here. It is consumed only when
                    // something subscribes to the entity content, and each Vert.x buffer is copied
                    // into a new ByteBuffer. The returned promise is already complete.
                    Flowable<ByteBuffer> byteBufferFlowable = vxRequest.toFlowable()
                            .map(vxBuffer -> ByteBuffer.wrap(vxBuffer.getBytes()));
                    chfRequestEntity.setContent(byteBufferFlowable);
                }
            }

            return Promises.newVoidResultPromise();
        } catch (RuntimeException re) {
            return Promises.newRuntimeExceptionPromise(re);
        }
    }

    private static boolean isWebSocketUpgradeRequest(HttpServerRequest vxRequest) {
        return vxRequest.method().equals(HttpMethod.GET)
                && "websocket".equalsIgnoreCase(vxRequest.getHeader("upgrade"));
    }

    private Promise<Void, NeverThrowsException> writeResponse(Response chfResponse,
                                                              HttpServerResponse vxResponse,
                                                              boolean isWebSocketResponse) {
        // For an accepted upgrade, nothing is written from the response entity.
        if (isWebSocketResponse && Status.SWITCHING_PROTOCOLS.equals(chfResponse.getStatus())) {
            // Websocket upgrade, everything has been set up by the application,
            // there is no content to be written anymore.
            logResponseDetails(vxResponse, false);
            return Promises.newVoidResultPromise();
        }

        long contentLength;
        try {
            // Malformed headers are wrapped as runtime exceptions so they take the same
            // 500-or-reset path as other failures.
            contentLength = prepareResponse(chfResponse.getStatus(), chfResponse.getHeaders(), vxResponse);
        } catch (RuntimeException re) {
            return Promises.newRuntimeExceptionPromise(re);
        } catch (MalformedHeaderException e) {
            return Promises.newRuntimeExceptionPromise(new RuntimeException(e));
        }

        Entity chfResponseEntity = chfResponse.getEntity();
        Header chfTrailerHeader = chfResponse.getHeaders().get("Trailer");
        return writeContent(contentLength,
                chfResponseEntity,
                chfResponse::getTrailers,
                chfTrailerHeader,
                vxResponse);
    }

    private Promise<Void, NeverThrowsException> writeContent(long contentLength,
                                                             Entity chfResponseEntity,
                                                             Supplier<Headers> trailersSupplier,
                                                             Header chfTrailerHeader,
                                                             HttpServerResponse vxResponse) {

        // This promise is resolved by exactly one write-stream callback. Failures arrive only as
        // runtime exceptions and trigger the error handling in handle0.
        PromiseImpl<Void, NeverThrowsException> responseEnded = PromiseImpl.create();

        try {
            WriteStreamSubscriber<io.vertx.rxjava3.core.buffer.Buffer> subscriber = vxResponse.toSubscriber();
            subscriber.onWriteStreamEnd(() -> responseEnded.handleResult(null));
            // The response content itself failed. Later write errors on the response are only
            // traced, so they do not surface a second time.
            subscriber.onError(t -> {
                vxResponse.exceptionHandler(ignoredException -> logger.trace(
                        "There was an error when writing the response already, ignoring this exception",
                        ignoredException));
                responseEnded.handleRuntimeException(new IllegalStateException(t));
            });
            subscriber.onWriteStreamError(t -> {
                // Only a declared Content-Length can match here, because the unknown length of -1
                // never equals a byte count. For example, with Content-Length 100 and all 100
                // bytes written, a late socket error still counts as a completed response.
                if (vxResponse.bytesWritten() == contentLength) {
                    // Some HTTP 1.x clients handling chunked transfer encoding just close the connection
                    // after reading the last httpContent, even if it could be ignored.
                    logger.debug("An error occurred while writing the response, but it has been fully sent.", t);
                    responseEnded.handleResult(null);
                } else {
                    // Failed to write the complete response.
                    if (t instanceof HttpClosedException || t instanceof SocketException) {
                        // Some clients abort the download when they have received enough information.
                        // Log with level 'warn' that something went wrong while sending the response.
                        logger.warn("Connection error while sending response content. The response is not complete.", t);
                        responseEnded.handleResult(null);
                    } else {
                        responseEnded.handleRuntimeException(new IllegalStateException("Failed to write the response", t));
                    }
                }
            });
            // A failure while ending the response is swallowed, and the exchange is treated as
            // finished.
            subscriber.onWriteStreamEndError(t -> {
                logger.trace("Failed to end the response WriteStream. Exception ignored.", t);
                responseEnded.handleResult(null);
            });

            AtomicBoolean hadTrailers = new AtomicBoolean();
            Runnable copyTrailers = () -> hadTrailers.set(
                    copyChfTrailersToVertx(chfTrailerHeader, trailersSupplier.get(), vxResponse));

            // Without reactive streams, trailers are copied before the body is streamed. With
            // them, the supplier is only read once the content flowable completes, so trailers set
            // while the body streams are still picked up.
            if (!reactive) {
                copyTrailers.run();
            }

            // Each ByteBuffer is copied into a new Vert.x buffer before it is written.
            chfResponseEntity.getRawContentFlowable()
                    .map(byteBuffer -> io.vertx.rxjava3.core.buffer.Buffer.buffer().setBytes(0, byteBuffer))
                    .doOnComplete(() -> {
                        if (reactive) {
                            copyTrailers.run();
                        }
                        // This runs after the trailers are copied, so hadTrailers is accurate when
                        // the trailers are logged.
                        logResponseDetails(vxResponse, hadTrailers.get());
                    })
                    .subscribe(subscriber);
        } catch (RuntimeException re) {
            responseEnded.handleRuntimeException(re);
        }

        return responseEnded;
    }

    /**
     * Fills the Vert.x response object from the CHF response object.
     *
     * @param status
     *         to set into the Vert.x response
     * @param headers
     *         in the CHF response object
     * @param vxResponse
     *         Vert.x response object
     * @return the response content length, or {@code -1} if unknown
     * @throws MalformedHeaderException
     */
    private long prepareResponse(Status status, Headers headers, HttpServerResponse vxResponse)
            throws MalformedHeaderException {
        vxResponse.setStatusCode(status.getCode());
        copyChfHeadersToVertx(headers, vxResponse.headers());

        Header chfTrailerHeader = headers.get("Trailer");
        ContentLengthHeader contentLengthHeader = headers.get(ContentLengthHeader.class);
        boolean hasContentLength = contentLengthHeader != null;

        // A Trailer header or a missing Content-Length forces chunked encoding, since trailers can
        // only follow a chunked body. Content-Length is then dropped, because a response must not
        // carry both it and chunked framing.
        vxResponse.setChunked(chfTrailerHeader != null || !hasContentLength);
        if (vxResponse.isChunked() && hasContentLength) {
            vxResponse.headers().remove("Content-Length");
        }
        // This returns the declared length even when the header was just removed. writeContent
        // compares it with the bytes written to tell a complete response from a truncated one.
        return hasContentLength ? contentLengthHeader.getLength() : UNDEFINED_CONTENT_LENGTH;
    }

    private void logResponseDetails(HttpServerResponse vxResponse, boolean hadTrailers) {
        if (logger.isTraceEnabled()) {
            logger.trace("Returning response:");
            logger.trace("* Status: {}", vxResponse.getStatusCode());
            logger.trace("* Headers: {}", vxResponse.headers().entries());
            // Trailers can only be read after the objects has been closed.
            logger.trace("* Trailers: {}", hadTrailers ? vxResponse.trailers().entries() : Collections.emptyList());
        }
    }

    /**
     * Fills the CHF request object from the Vert.x one.
     *
     * @param vxRequest
     *         to read
     * @param request
     *         object to fill
     * @throws URISyntaxException
     * @throws UnknownHostException
     */
    private void prepareChfRequest(HttpServerRequest vxRequest, Request request) throws URISyntaxException,
            UnknownHostException {
        request.setMethod(vxRequest.method().name());
        request.setVersion(VertxUtils.httpVersion(vxRequest.version()));
        request.setUri(createRequestUri(vxRequest, preserveOriginalQueryString));
        vxRequest.headers().forEach(e -> request.getHeaders().add(e.getKey(), e.getValue()));
    }

    /**
     * Creates a URI from inbound HTTP HttpServerRequest.
     *
     * @param request
     *         to parse
     * @param preserveOriginalQueryString
     *         whether to preserve the original query string, from {@code request}.
     * @return new URI based on {@code request} arguments
     * @throws URISyntaxException
     * @throws UnknownHostException
     */
    @VisibleForTesting
    static URI createRequestUri(HttpServerRequest request, boolean preserveOriginalQueryString) throws URISyntaxException,
                                                                                                       UnknownHostException {
        HostAndPort authority = request.authority();
        // A missing authority becomes the 400 "Missing required host" response in handle0.
        if (authority == null) {
            // HTTP/1.1 requests need a Host header, HTTP/2 requests an :authority pseudo-header.
            throw new UnknownHostException("Request is missing required authority "
                    + "(Host header for HTTP/1.1, :authority pseudo-header for HTTP2)");
        }
        return Uris.createUri(
                request.scheme(), null, authority.host(), authority.port(), request.path(), request.query(), null,
                preserveOriginalQueryString);
    }

    /**
     * Creates the BraleDex context chain for the given requests.
     *
     * @param parentContext
     *         Root context that will be the parent of the structure
     * @param chfRequest
     *         CHF request to handle
     * @param vxRequest
     *         Vert.x request
     * @return ClientContext
     */
    private ClientContext createContextChain(Context parentContext, Request chfRequest, HttpServerRequest vxRequest) {
        UriRouterContext uriRouterContext = createRouterContext(parentContext, vxRequest, chfRequest);
        AttributesContext attributesContext =
                new AttributesContext(new RequestAuditContext(uriRouterContext, clock.instant()));
        // The underlying Vert.x request is stored under this attribute name so later handlers can
        // reach it.
        attributesContext.getAttributes().put(VERTX_SERVER_REQUEST, vxRequest.getDelegate());
        return createClientContext(attributesContext, vxRequest);
    }

    private UriRouterContext createRouterContext(Context parent, HttpServerRequest vxRequest, Request chfRequest) {
        String matchedUri = this.routingPrefix;
        String requestURI = vxRequest.uri();
        // The remaining URI is whatever follows the first occurrence of the routing prefix in the
        // raw URI, query string included. For example, prefix "/ig" and URI "/ig/foo?x=1" give
        // "/foo?x=1". With the empty prefix, the whole URI remains.
        String remaining = requestURI.substring(requestURI.indexOf(matchedUri) + matchedUri.length());
        return UriRouterContext.uriRouterContext(parent)
                .matchedUri(matchedUri)
                .remainingUri(remaining)
                .originalUri(chfRequest.getUri().asURI())
                .build();
    }

    /**
     * Creates a BraleDex request client context from Vert.x request objects.
     *
     * @param parent
     *         Parent (context) of this client context
     * @param req
     *         HTTP request currently processed
     * @return new Client context
     */
    private ClientContext createClientContext(Context parent, HttpServerRequest req) {
        final SocketAddress remoteAddress = req.connection().remoteAddress();
        final SocketAddress localAddress = req.localAddress();
        final SSLSession sslSession = req.sslSession();
        return ClientContext.buildExternalClientContext(parent)
                .remoteUser(null)
                .remoteAddress(remoteAddress.host())
                .remotePort(remoteAddress.port())
                .secure(sslSession != null)
                .certificates(getPeerCertificates(sslSession))
                .userAgent(req.getHeader("User-Agent"))

                .localAddress(localAddress.host())
                .localPort(localAddress.port())
                .build();
    }

    /**
     * Extracts the client certificates from the SSL Session.
     *
     * @param sslSession
     *         the SSL Session to extract the client certificates from
     * @return client certificates
     */
    @VisibleForTesting
    static Certificate[] getPeerCertificates(SSLSession sslSession) {
        if (sslSession != null) {
            try {
                Certificate[] certs = sslSession.getPeerCertificates();
                logger.debug("Found {} client certificates", certs == null ? 0 : certs.length);
                return certs;
            } catch (SSLPeerUnverifiedException e) {
                logger.trace("No client certificates found, check the exception trace if this was not expected", e);
            }
        }
        // The result is an empty array when there is no TLS session or the peer is unverified.
        return new Certificate[0];
    }

    /**
     * Copies all the headers from the CHF object into the Vert.x object.
     *
     * @param chfHeaders
     *         to read the headers from
     * @param vxHeaders
     *         to write the headers into
     */
    private static void copyChfHeadersToVertx(Headers chfHeaders, MultiMap vxHeaders) {
        chfHeaders.keySet().forEach( name -> {
            // Null and empty values are dropped. A header whose values are all empty is not set at
            // all. set replaces any value Vert.x already holds under that name.
            List<String> allValues = chfHeaders.getAll(name)
                    .stream()
                    .filter(value -> !Strings.isNullOrEmpty(value))
                    .collect(Collectors.toList());
            if (!allValues.isEmpty()) {
                vxHeaders.set(name, allValues);
            }
        });
    }

    /**
     * Write the trailers from the CHF response to the vert.x one.
     *
     * @param trailerHeader The {@code Trailer} header of the CHF response, may be {@code null}.
     * @param chfTrailers CHF response trailers
     * @param vxResponse Vert.x response to write trailers to
     * @return whether some trailers were copied.
     */
    private boolean copyChfTrailersToVertx(Header trailerHeader, Headers chfTrailers, HttpServerResponse vxResponse) {
        List<String> announcedTrailers;

        if (trailerHeader != null) {
            announcedTrailers = trailerHeader.getValues();
        } else {
            announcedTrailers = Collections.emptyList();
        }

        // This is true whenever a Trailer header is present, even if no trailer values exist.
        // Trailers not listed in that header are still copied and only logged.
        boolean hasTrailer = trailerHeader != null || !chfTrailers.isEmpty();
        List<String> unannouncedTrailers = new ArrayList<>();

        for (String trailerName : chfTrailers.keySet()) {
            if (!announcedTrailers.contains(trailerName)) {
                unannouncedTrailers.add(trailerName);
            }
            vxResponse.trailers().set(trailerName, chfTrailers.getAll(trailerName));
        }

        if (!unannouncedTrailers.isEmpty()) {
            logger.debug("These trailers were not part of the expected Trailer list: {}", unannouncedTrailers);
        }

        return hasTrailer;
    }
}
