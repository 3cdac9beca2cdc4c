// Framework stand-in (see README).
package org.braledex.util;

public final class Option<T> {
    final T defaultValue;

    private Option(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T> Option<T> withDefault(T defaultValue) {
        return new Option<>(defaultValue);
    }
}
