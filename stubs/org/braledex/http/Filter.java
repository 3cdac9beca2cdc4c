// Framework stand-in (see README).
package org.braledex.http;

import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.services.context.Context;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;

public interface Filter {
    Promise<Response, NeverThrowsException> filter(Context context, Request request, Handler next);
}
