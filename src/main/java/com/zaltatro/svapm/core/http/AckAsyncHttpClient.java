package com.zaltatro.svapm.core.http;

import android.content.Context;

import com.zaltatro.svapm.b.k;
import com.zaltatro.svapm.b.m;
import com.zaltatro.svapm.b.o;
import com.zaltatro.svapm.b.r;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 自定义的一套http client
 *
 *
 */
public class AckAsyncHttpClient extends r {

    public AckAsyncHttpClient() {
        super();
        // Configures the base client through do__4 with k.if__2() on construction.
        this.do__4(k.if__2());
    }

    @Override
    protected m do__8(DefaultHttpClient client,
                                                     HttpContext httpContext, HttpUriRequest request,String contentType,
                                                     o responseHandler, Context context) {
        // The child BasicHttpContext reads through to httpContext but keeps its own writes, so
        // attributes set during one request stay off the shared context.
        return super.do__8(client,new BasicHttpContext(httpContext),request,contentType,responseHandler,context);
    }

}
