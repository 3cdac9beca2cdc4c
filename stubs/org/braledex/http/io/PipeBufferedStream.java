// Framework stand-in (see README).
package org.braledex.http.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.braledex.util.Factory;

public final class PipeBufferedStream {
    private final Buffer buffer;
    private int position;
    private boolean closed;

    private final OutputStream in = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] bytes, int offset, int count) throws IOException {
            synchronized (PipeBufferedStream.this) {
                buffer.append(bytes, offset, count);
                PipeBufferedStream.this.notifyAll();
            }
        }

        @Override
        public void close() {
            synchronized (PipeBufferedStream.this) {
                closed = true;
                PipeBufferedStream.this.notifyAll();
            }
        }
    };

    private final InputStream out = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] bytes, int offset, int count) throws IOException {
            synchronized (PipeBufferedStream.this) {
                while (position == buffer.size() && !closed) {
                    try {
                        PipeBufferedStream.this.wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
                if (position == buffer.size()) {
                    return -1;
                }
                int read = buffer.read(position, bytes, offset, count);
                position += read;
                return read;
            }
        }
    };

    public PipeBufferedStream(Factory<Buffer> bufferFactory) {
        this.buffer = bufferFactory.newInstance();
    }

    public OutputStream getIn() {
        return in;
    }

    public InputStream getOut() {
        return out;
    }
}
