// Framework stand-in (see README).
package org.braledex.http;

public class HttpApplicationException extends Exception {
    public HttpApplicationException(String message) {
        super(message);
    }
}
