// Framework stand-in (see README).
package org.braledex.http;

import org.braledex.http.io.Buffer;
import org.braledex.util.Factory;

public interface HttpApplication {
    Handler start() throws HttpApplicationException;

    void stop();

    Factory<Buffer> getBufferFactory();
}
