// Stand-in for Retrofit 2's Response under the obfuscated package, with its plain member names.
package c;

import okhttp3.ResponseBody;

public class Response<T> extends s<T> implements network.ApiResponse<T>, http.ApiResponse<T>, http.HttpResponse<T> {
    Response(okhttp3.Response raw, T body, ResponseBody errorBody) {
        super(raw, body, errorBody);
    }

    public static <T> Response<T> success(T body) {
        return new Response<T>(null, body, null);
    }

    public int code() {
        return a();
    }

    public String message() {
        return b();
    }

    public boolean isSuccessful() {
        return c();
    }

    public T body() {
        return d();
    }

    /** The body, as the network library's answer gives it. */
    @Override
    public T getData() {
        return d();
    }

    /** The answer as the client's raw HTTP answer (http.HttpResponse), whose body is this answer's body. */
    public http.HttpResponse<T> getRawResponse() {
        return this;
    }

    public ResponseBody errorBody() {
        return f();
    }
}
