// Framework stand-in (see README).
package org.braledex.http.spi;

import org.braledex.util.Options;

public interface HttpClientProvider {
    HttpClient newHttpClient(Options options);
}
