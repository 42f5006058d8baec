// Stand-in for OkHttp 3's RequestBody under its obfuscated name; hands on to the served okhttp3.RequestBody.
package d;

public class z extends RequestBody {
    z(okhttp3.RequestBody delegate) {
        super(delegate);
    }

    /** create */
    public static z a(MediaType type, String content) {
        return new z(okhttp3.RequestBody.create(MediaType.unwrap(type), content));
    }

    /** create */
    public static z a(MediaType type, okio.ByteString content) {
        return new z(okhttp3.RequestBody.create(MediaType.unwrap(type), content));
    }

    /** writeTo */
    public void a(b.b_2 sink) throws java.io.IOException {
        writeTo(sink.toOkio());
    }

    /** create */
    public static z a(MediaType type, byte[] content) {
        return new z(okhttp3.RequestBody.create(MediaType.unwrap(type), content));
    }
}
