/*
 * Synchronous HTTP client that AckRouter uses for calls made on the main looper; like the async
 * variant, it gives each request a child context over the shared one.
 */
package com.zaltatro.svapm.core.http;

import android.content.Context;

import com.loopj.android.http.SyncHttpClient;
import com.zaltatro.svapm.b.k;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 *  自定义的一套http client
 * 
 *
 */
public class AckSyncHttpClient extends SyncHttpClient {

    public AckSyncHttpClient() {
        super();
        // Configures the base client through setSSLSocketFactory with k.getSSLSocketFactory() on construction.
        this.setSSLSocketFactory(k.getSSLSocketFactory());
    }

    @Override
    protected RequestHandle sendRequest(DefaultHttpClient client,
                                                    HttpContext httpContext, HttpUriRequest request,String contentType,
                                                     ResponseHandlerInterface responseHandler, Context context) {
        // Lookups that miss in the new BasicHttpContext fall back to httpContext, but attributes
        // written through it during the request land only in the child.
        return super.sendRequest(client,new BasicHttpContext(httpContext),request,contentType,responseHandler,context);
    }

}
