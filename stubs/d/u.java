// Stand-in for OkHttp 3's MediaType under its obfuscated name; hands on to the served okhttp3.MediaType.
package d;

public class u extends MediaType {
    u(okhttp3.MediaType delegate) {
        super(delegate);
    }

    /** parse: null when the value is no media type */
    public static u a(String value) {
        okhttp3.MediaType type = okhttp3.MediaType.parse(value);
        return type == null ? null : new u(type);
    }

    /** get: throws when the value is no media type */
    public static u b(String value) {
        return new u(okhttp3.MediaType.get(value));
    }
}
