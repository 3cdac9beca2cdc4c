// Framework stand-in (see README).
package org.braledex.util.promise;

public final class NeverThrowsException extends Exception {
    private NeverThrowsException() {
    }
}
