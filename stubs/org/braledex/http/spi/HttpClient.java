// Framework stand-in (see README).
package org.braledex.http.spi;

import org.braledex.http.protocol.Request;
import org.braledex.http.protocol.Response;
import org.braledex.util.promise.NeverThrowsException;
import org.braledex.util.promise.Promise;

public interface HttpClient extends AutoCloseable {
    Promise<Response, NeverThrowsException> sendAsync(Request request);

    @Override
    void close();
}
