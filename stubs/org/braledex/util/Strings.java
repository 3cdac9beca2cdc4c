// Framework stand-in (see README).
package org.braledex.util;

public final class Strings {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
