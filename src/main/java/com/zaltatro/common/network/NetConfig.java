package com.zaltatro.common.network;

/**
 * How one request of the network layer is sent: its timeouts, which a request type overrides, and
 * the listener that hears of each value and attempt.
 */
public class NetConfig {

    /** Hears a request's result value and the outcome of each address tried. */
    public interface Listener {
        void onValueSet(String value);

        void onValueUpdate(String value);

        String getValue(String name);

        void onEvent(String url, boolean isSuccess);
    }

    /**
     * Hears which address a request is sent to (setBaseUrl), the other address tried after it
     * failed (setFallbackUrl) and each address tried (onTrackerLog); resolveUrl gives the address
     * to report for the request.
     */
    public interface UrlCallback {
        void onTrackerLog(String url, boolean isMainDomain);

        void setBaseUrl(String baseUrl);

        void setFallbackUrl(String baseUrl);

        String resolveUrl(String originalUrl);
    }

    /**
     * Hears the HTTP answer before its body: the status code, the headers and the status message;
     * false from any of them refuses the answer.
     */
    public interface ResponseCallback {
        boolean onStatusCode(int statusCode);

        int getStatusCode();

        boolean onResponseHeaders(org.apache.http.Header[] headers);

        boolean onResponseMessage(String message);
    }

    /** A request that sends itself (through NetRequestManager). */
    public interface NetRequestDelegate {
        void execute() throws Exception;
    }

    public int getConnectTimeout() {
        return NetworkConfig.middleTimeout;
    }

    public int getReadTimeout() {
        return NetworkConfig.longTimeout;
    }
}
