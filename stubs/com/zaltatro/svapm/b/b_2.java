// Stand-in: the SDK's obfuscated name for android-async-http's SyncHttpClient
// (com.loopj.android:android-async-http), the synchronous client: do__4 sets the SSL socket factory,
// do__5 sends a GET, do__6 a POST of params, do__7 a POST of an entity, do__8 sends a request.
package com.zaltatro.svapm.b;

import android.content.Context;

import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class b_2 extends SyncHttpClient {

    public void do__4(SSLSocketFactory factory) {
        setSSLSocketFactory(factory);
    }

    public m do__5(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface handler) {
        return new m(get(context, url, headers, params, handler));
    }

    public m do__6(Context context, String url, Header[] headers, RequestParams params, String contentType,
                   ResponseHandlerInterface handler) {
        return new m(post(context, url, headers, params, contentType, handler));
    }

    public m do__7(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
                   ResponseHandlerInterface handler) {
        return new m(post(context, url, headers, entity, contentType, handler));
    }

    protected m do__8(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request, String contentType,
                      o handler, Context context) {
        return new m(super.sendRequest(client, httpContext, request, contentType, handler, context));
    }

    /** Every request goes through do__8, so that subclasses see it. */
    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                                        String contentType, ResponseHandlerInterface handler, Context context) {
        if (handler instanceof o) {
            return do__8(client, httpContext, request, contentType, (o) handler, context).handle;
        }
        return super.sendRequest(client, httpContext, request, contentType, handler, context);
    }
}
