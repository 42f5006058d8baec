// Stand-in for Okio's Buffer under the obfuscated package, with its plain member names.
package b;

import java.io.OutputStream;

import okio.ByteString;

public class Buffer {
    private final okio.Buffer buffer = new okio.Buffer();

    public OutputStream outputStream() {
        return buffer.outputStream();
    }

    public ByteString readByteString() {
        return buffer.readByteString();
    }
}
