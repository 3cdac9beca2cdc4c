// Framework stand-in (see README).
package org.braledex.util;

public interface Factory<T> {
    T newInstance();
}
