// Stand-in for Retrofit 2's Response under its obfuscated name: an HTTP answer and its converted body.
package c;

import okhttp3.ResponseBody;

public class s<T> {
    final okhttp3.Response raw;
    final T body;
    final ResponseBody errorBody;

    s(okhttp3.Response raw, T body, ResponseBody errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    /** success: a 200 answer made locally around the given body */
    public static <T> s<T> a(T body) {
        return new s<T>(null, body, null);
    }

    /** code */
    public int a() {
        return raw == null ? 200 : raw.code();
    }

    /** message */
    public String b() {
        return raw == null ? "OK" : raw.message();
    }

    /** isSuccessful */
    public boolean c() {
        int code = a();
        return code >= 200 && code < 300;
    }

    /** body */
    public T d() {
        return body;
    }

    /** headers (none when made locally) */
    public okhttp3.Headers e() {
        return raw == null ? okhttp3.Headers.of() : raw.headers();
    }

    /** errorBody */
    public ResponseBody f() {
        return errorBody;
    }

    /** the served okhttp3 answer (null when made locally) */
    public okhttp3.Response raw() {
        return raw;
    }
}
