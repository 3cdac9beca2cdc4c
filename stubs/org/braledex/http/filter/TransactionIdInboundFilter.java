// Framework stand-in (see README).
package org.braledex.http.filter;

import java.util.UUID;

import org.braledex.http.Filter;
import org.braledex.http.Handler;
import org.braledex.http.protocol.Header;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.services.context.Context;
import org.braledex.services.context.TransactionIdContext;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;

public final class TransactionIdInboundFilter implements Filter {
    static final String HEADER = "X-BraleDex-TransactionId";

    private final boolean trustHeader;

    public TransactionIdInboundFilter(boolean trustHeader) {
        this.trustHeader = trustHeader;
    }

    @Override
    public Promise<Response, NeverThrowsException> filter(Context context, Request request, Handler next) {
        Header header = request.getHeaders().get(HEADER);
        String id = trustHeader && header != null ? header.getValues().get(0) : UUID.randomUUID().toString();
        return next.handle(new TransactionIdContext(context, id), request);
    }
}
