/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.http;

import java.net.HttpURLConnection;
import java.util.Map;

/** An HTTP request of the ad SDK: where it goes, what it sends, and how its answer is read. */
public interface Request2 {
    enum Method {
        GET, POST
    }

    byte[] getBody() throws Exception;

    Method getMethod();

    Map<String, String> getHeaders();

    Map<String, String> getParams();

    void addHeader(String key, String value);

    void addParam(String key, String value);

    /** The URL with the params as its query. */
    String buildUrl();

    int getConnectTimeout();

    int getReadTimeout();

    boolean isFollowRedirects();

    Response2 createResponse(HttpURLConnection conn);
}
