// Stand-in for OkHttp 3's RequestBody under its obfuscated package: an okhttp3.RequestBody that hands
// on to the served one.
package d;

import java.io.IOException;

import okio.BufferedSink;
import okio.ByteString;

public class RequestBody extends okhttp3.RequestBody {
    final okhttp3.RequestBody delegate;

    RequestBody(okhttp3.RequestBody delegate) {
        this.delegate = delegate;
    }

    public static RequestBody create(MediaType type, String content) {
        return new RequestBody(okhttp3.RequestBody.create(MediaType.unwrap(type), content));
    }

    public static RequestBody create(MediaType type, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(MediaType.unwrap(type), content));
    }

    public static RequestBody create(MediaType type, ByteString content) {
        return new RequestBody(okhttp3.RequestBody.create(MediaType.unwrap(type), content));
    }

    /** create */
    public static RequestBody a(MediaType type, String content) {
        return create(type, content);
    }

    /** create */
    public static RequestBody a(MediaType type, byte[] content) {
        return create(type, content);
    }

    @Override
    public okhttp3.MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        delegate.writeTo(sink);
    }
}
