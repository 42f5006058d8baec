// Stand-in for Okio's BufferedSink under its obfuscated name; hands on to the served okio.BufferedSink.
package b;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public class b_2 implements Closeable, Flushable {
    final okio.BufferedSink delegate;

    b_2(okio.BufferedSink delegate) {
        this.delegate = delegate;
    }

    public okio.BufferedSink toOkio() {
        return delegate;
    }

    /** write */
    public b_2 c(byte[] bytes) throws IOException {
        delegate.write(bytes);
        return this;
    }

    /** writeUtf8 */
    public b_2 b(String text) throws IOException {
        delegate.writeUtf8(text);
        return this;
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
