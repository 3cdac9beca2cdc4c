// Framework stand-in (see README).
package org.braledex.http.io;

import java.io.ByteArrayOutputStream;

public final class Buffer extends ByteArrayOutputStream {
    private final int limit;

    public Buffer(int limit) {
        this.limit = limit;
    }

    public synchronized void append(byte[] bytes, int offset, int length) throws OverflowException {
        if (count + length > limit) {
            throw new OverflowException("The buffer is limited to " + limit + " bytes");
        }
        write(bytes, offset, length);
    }

    public synchronized int read(int position, byte[] bytes, int offset, int length) {
        int read = Math.min(length, count - position);
        System.arraycopy(buf, position, bytes, offset, read);
        return read;
    }
}
