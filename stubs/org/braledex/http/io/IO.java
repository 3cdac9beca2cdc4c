// Framework stand-in (see README).
package org.braledex.http.io;

import java.io.InputStream;

import org.braledex.util.Factory;

public final class IO {

    public static InputStream newBranchingInputStream(InputStream in, Factory<Buffer> bufferFactory) {
        return in;
    }
}
