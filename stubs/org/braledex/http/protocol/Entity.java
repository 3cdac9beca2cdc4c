// Framework stand-in (see README).
package org.braledex.http.protocol;

import io.reactivex.rxjava3.core.Flowable;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.braledex.util.Closeables;

public final class Entity implements Closeable {
    private InputStream rawContent;
    private Flowable<ByteBuffer> content = Flowable.empty();

    public void setRawContentInputStream(InputStream rawContent) {
        this.rawContent = rawContent;
        this.content = Flowable.generate(emitter -> {
            byte[] bytes = new byte[8192];
            int read = rawContent.read(bytes);
            if (read < 0) {
                emitter.onComplete();
            } else {
                emitter.onNext(ByteBuffer.wrap(bytes, 0, read));
            }
        });
    }

    public void setContent(Flowable<ByteBuffer> content) {
        this.content = content;
    }

    public Flowable<ByteBuffer> getRawContentFlowable() {
        return content;
    }

    @Override
    public void close() {
        Closeables.closeSilently(rawContent);
    }
}
