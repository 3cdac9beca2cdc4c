// Framework stand-in (see README).
package org.braledex.http.io;

import java.io.IOException;

public class OverflowException extends IOException {
    public OverflowException(String message) {
        super(message);
    }
}
