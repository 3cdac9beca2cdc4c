// Framework stand-in (see README).
package org.braledex.openig.http.protocol;

import org.braledex.http.protocol.Response;
import org.braledex.http.protocol.Status;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;
import org.braledex.util.promise.Promises;

public final class ResponseUtils {
    public static Promise<Response, NeverThrowsException> newEmptyResponseAsync(Status status) {
        return Promises.newResultPromise(new Response(status));
    }
}
