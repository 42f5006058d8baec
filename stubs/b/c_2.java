// Stand-in for Okio's BufferedSource under its obfuscated name; hands on to the served okio.BufferedSource.
package b;

import java.io.Closeable;
import java.io.IOException;

public class c_2 implements Closeable {
    final okio.BufferedSource delegate;

    c_2(okio.BufferedSource delegate) {
        this.delegate = delegate;
    }

    /** readUtf8LineStrict */
    public String h() throws IOException {
        return delegate.readUtf8LineStrict();
    }

    /** readByteArray: the rest of the source */
    public byte[] i() throws IOException {
        return delegate.readByteArray();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
