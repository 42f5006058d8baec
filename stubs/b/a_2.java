// Stand-in for Okio's Buffer under its obfuscated name; hands on to the served okio.Buffer.
package b;

import java.io.OutputStream;

import okio.ByteString;

public class a_2 {
    private final okio.Buffer buffer = new okio.Buffer();

    /** outputStream */
    public OutputStream n() {
        return buffer.outputStream();
    }

    /** readByteString */
    public ByteString f() {
        return buffer.readByteString();
    }
}
