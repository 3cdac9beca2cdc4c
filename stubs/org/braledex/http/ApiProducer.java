// Framework stand-in (see README).
package org.braledex.http;

public interface ApiProducer {
}
