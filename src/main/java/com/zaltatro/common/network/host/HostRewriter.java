package com.zaltatro.common.network.host;

import com.zaltatro.common.network.handler.UrlHandler;
import com.zaltatro.common.network.protocol.RequestPackage;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.HeaderGroup;

/**
 * The handler the network settings give for a host whose requests are sent elsewhere: the host
 * and scheme they go to instead, the headers they carry there, and what follows a response.
 */
public abstract class HostRewriter extends UrlHandler {

    protected HostRewriter(String host) {
        super(host);
    }

    /** Whether requests to the host are rewritten at all. */
    public abstract boolean isActive();

    public abstract RewriteListener getRewriteListener();

    /** Whether a failed rewritten request may be tried again through this rewriter. */
    public abstract boolean canRetry();

    /** The rewriter of the next try after this response, or null for none. */
    public abstract HostRewriter onResponse(RequestPackage request, HttpResponse response, HttpClient client) throws Exception;

    /** The host and port requests go to instead. */
    public abstract HttpHost getHttpHost();

    public abstract boolean isHttps();

    /** Headers added to each rewritten request, or null. */
    public abstract HeaderGroup getExtraHeaders();

    /** Rewrites the request's headers in place; false when it left them as they were. */
    public abstract boolean rewriteRequest(HttpUriRequest request);
}
