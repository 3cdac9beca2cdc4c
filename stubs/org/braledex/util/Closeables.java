// Framework stand-in (see README).
package org.braledex.util;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    public static void closeSilently(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
