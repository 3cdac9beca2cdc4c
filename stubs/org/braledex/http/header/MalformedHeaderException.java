// Framework stand-in (see README).
package org.braledex.http.header;

public class MalformedHeaderException extends Exception {
    public MalformedHeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
