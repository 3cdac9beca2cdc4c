// Framework stand-in (see README).
package org.braledex.http.handler;

import org.braledex.http.ApiProducer;
import org.braledex.http.Filter;
import org.braledex.http.Handler;
import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.http.protocol.Status;
import org.braledex.services.context.Context;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.Promises;

public final class Handlers {

    public static DescribableHandler chainOf(Handler handler, Filter... filters) {
        Handler chain = handler;
        for (int i = filters.length - 1; i >= 0; i--) {
            Filter filter = filters[i];
            Handler next = chain;
            chain = (context, request) -> filter.filter(context, request, next);
        }
        return describable(chain, handler);
    }

    public static DescribableHandler asDescribableHandler(Handler handler) {
        return describable(handler, handler);
    }

    public static Handler internalServerErrorHandler(Exception cause) {
        return (context, request) -> Promises.newResultPromise(new Response(Status.INTERNAL_SERVER_ERROR));
    }

    private static DescribableHandler describable(Handler chain, Handler described) {
        return new DescribableHandler() {
            @Override
            public Promise<Response, NeverThrowsException> handle(Context context, Request request) {
                return chain.handle(context, request);
            }

            @Override
            public void api(ApiProducer apiProducer) {
                if (described instanceof DescribableHandler describable) {
                    describable.api(apiProducer);
                }
            }
        };
    }
}
