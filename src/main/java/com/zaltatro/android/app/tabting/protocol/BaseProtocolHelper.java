package com.zaltatro.android.app.tabting.protocol;

import org.json.JSONObject;

/**
 * The common part of the listen tab's feed protocols: each one fills in the request that the feed
 * sends for its card (url, body, method, the module that serves it, and headers) when it builds
 * its request descriptor.
 */
public class BaseProtocolHelper {
    protected String url;
    protected String body;
    protected String method;
    protected String module;
    protected JSONObject headers;
}
