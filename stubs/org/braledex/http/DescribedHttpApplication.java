// Framework stand-in (see README).
package org.braledex.http;

public interface DescribedHttpApplication extends HttpApplication {
    ApiProducer getApiProducer();
}
