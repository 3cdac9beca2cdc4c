// Framework stand-in (see README).
package org.braledex.http.handler;

import org.braledex.http.ApiProducer;
import org.braledex.http.Handler;

public interface DescribableHandler extends Handler {
    void api(ApiProducer apiProducer);
}
