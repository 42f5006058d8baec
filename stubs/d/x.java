// Stand-in for OkHttp 3's Request under its obfuscated name; hands on to the served okhttp3.Request.
package d;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class x {
    private final Request request;

    public x(Request request) {
        this.request = request;
    }

    /** url */
    public HttpUrl a() {
        return request.url();
    }

    /** method */
    public String b() {
        return request.method();
    }

    public Request raw() {
        return request;
    }
}
