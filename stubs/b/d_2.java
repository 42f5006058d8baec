// Stand-in for Okio's ByteString under its obfuscated name; hands on to the served okio.ByteString.
package b;

public final class d_2 {
    private final okio.ByteString delegate;

    private d_2(okio.ByteString delegate) {
        this.delegate = delegate;
    }

    /** encodeUtf8 */
    public static d_2 a(String text) {
        return new d_2(okio.ByteString.encodeUtf8(text));
    }

    /** md5 */
    public d_2 b() {
        return new d_2(delegate.md5());
    }

    /** hex */
    public String c() {
        return delegate.hex();
    }
}
