// Stand-in for OkHttp 3's MediaType under its obfuscated package; hands on to the served okhttp3.MediaType.
package d;

public class MediaType {
    final okhttp3.MediaType delegate;

    MediaType(okhttp3.MediaType delegate) {
        this.delegate = delegate;
    }

    public static MediaType parse(String value) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(value);
        return type == null ? null : new MediaType(type);
    }

    /** parse: null when the value is no media type */
    public static MediaType a(String value) {
        return parse(value);
    }

    /** get: throws when the value is no media type */
    public static MediaType b(String value) {
        return new MediaType(okhttp3.MediaType.get(value));
    }

    public okhttp3.MediaType toOkHttp() {
        return delegate;
    }

    static okhttp3.MediaType unwrap(MediaType type) {
        return type == null ? null : type.delegate;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaType && ((MediaType) other).delegate.equals(delegate);
    }

    @Override
    public int hashCode() {
        return delegate.hashCode();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
