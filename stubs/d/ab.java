// Stand-in for OkHttp 3's ResponseBody under its obfuscated name; hands on to the served okhttp3.ResponseBody.
package d;

public class ab extends ResponseBody {
    ab(okhttp3.ResponseBody delegate) {
        super(delegate);
    }

    /** Wraps a served body. */
    public static ab wrap(okhttp3.ResponseBody body) {
        if (body == null || body instanceof ab) {
            return (ab) body;
        }
        return new ab(body);
    }

    /** create */
    public static ab a(MediaType type, String content) {
        return new ab(okhttp3.ResponseBody.create(MediaType.unwrap(type), content));
    }
}
