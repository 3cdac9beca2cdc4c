// Framework stand-in (see README).
package org.braledex.util.annotations;

public @interface VisibleForTesting {
}
