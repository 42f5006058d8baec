// Stand-in for OkHttp 3's ResponseBody under its obfuscated package: an okhttp3.ResponseBody that hands
// on to the served one.
package d;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import okio.BufferedSource;

public class ResponseBody extends okhttp3.ResponseBody {
    final okhttp3.ResponseBody delegate;

    ResponseBody(okhttp3.ResponseBody delegate) {
        this.delegate = delegate;
    }

    /** create */
    public static ResponseBody a(MediaType type, String content) {
        return new ResponseBody(okhttp3.ResponseBody.create(MediaType.unwrap(type), content));
    }

    @Override
    public okhttp3.MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    /** contentLength */
    public long a() {
        return contentLength();
    }

    @Override
    public BufferedSource source() {
        return delegate.source();
    }

    /** the body as text */
    public String f() throws IOException {
        return string();
    }

    /** the body as bytes */
    public byte[] h() throws IOException {
        return bytes();
    }

    /** the body as a stream */
    public InputStream c() {
        return byteStream();
    }

    /** the body as a stream */
    public InputStream b() {
        return byteStream();
    }

    /** the body as text */
    public String d() throws IOException {
        return string();
    }

    /** the body as characters */
    public Reader e() {
        return charStream();
    }
}
