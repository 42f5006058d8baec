/*
 * Adapts RequestParams to the NetConfig network library. RequestEntity exposes the URL, method,
 * headers, and either query parameters (for GET) or a form-encoded body. ResponseHolder records
 * status, headers, body and error text from the library callbacks. FanxingNetworkTask runs the
 * request while publishing the current params in a thread-local, and keeps timeouts locally,
 * pushing them to the base class only when forced.
 */
package com.zaltatro.fanxing.allinone.base.http.impl;

import android.content.Context;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.NetworkConfig;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.fanxing.allinone.base.http.RequestParams;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FanxingNetworkTask extends NetConfig {
    /**
     * Visible only while execute runs on the calling thread; it is removed in finally so pooled
     * threads do not keep a stale request.
     */
    private static final ThreadLocal<RequestParams> currentParams = new ThreadLocal<RequestParams>();
    private RequestParams params;
    private int connectTimeout;
    private int readTimeout;

    public FanxingNetworkTask(Context context, NetworkConfig config) {
        super(context, config);
    }

    @Override
    public void execute(RequestPackage request, com.zaltatro.common.network.protocol.ResponseHandler<Object> handler) throws Exception {
        // Other request types leave the previous params in place, which may be null on a first
        // run.
        if (request instanceof RequestEntity) {
            this.params = ((RequestEntity) request).params;
        }
        currentParams.set(this.params);
        try {
            super.execute(request, handler);
        } finally {
            currentParams.remove();
        }
    }

    /**
     * With force false the base class keeps its own timeout, but getConnectTimeout still returns
     * the value stored here.
     */
    public void setConnectTimeout(int timeout, boolean force) {
        if (force) {
            super.setConnectTimeout(timeout);
        }
        this.connectTimeout = timeout;
    }

    /**
     * Same rule as setConnectTimeout, applied to the read timeout.
     */
    public void setReadTimeout(int timeout, boolean force) {
        if (force) {
            super.setReadTimeout(timeout);
        }
        this.readTimeout = timeout;
    }

    @Override
    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeout;
    }

    public static class RequestEntity extends BaseRequest {
        private RequestParams params;

        public RequestEntity(RequestParams params) {
            this.params = params;
            // Only a GET with a non-empty map becomes library params. A map that is not a
            // Hashtable is copied into one, and Hashtable rejects null keys or values with
            // NullPointerException.
            if ("GET".equals(params.method) && params.params != null && params.params.size() > 0) {
                setParams(params.params instanceof Hashtable ? (Hashtable<String, Object>) params.params : new Hashtable<String, Object>(params.params));
            }
        }

        @Override
        public String getUrl() {
            return params.url;
        }

        @Override
        public String getRequestType() {
            return params.method;
        }

        @Override
        public Header[] getHttpHeaders() {
            return this.params.headers;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // The first built entity is stored back into params.entity, so later calls, and later
            // requests with the same params, reuse it instead of encoding again.
            if (this.params.entity != null) {
                return this.params.entity;
            }
            if (this.params.params == null || this.params.params.size() <= 0) {
                return null;
            }

            return this.params.entity = toEntity(this.params.params);
        }

        private HttpEntity toEntity(Map<String, Object> params) {
            if (params == null || params.size() < 0) {
                return null;
            }
            // Any failure, including a null map value whose toString throws, is rethrown unchecked
            // so the request is never sent without its body.
            try {
                return new UrlEncodedFormEntity(toNameValuePairs(params), "UTF-8");
            } catch (Exception e) {
                throw new IllegalStateException("Failed to encode request params", e);
            }
        }

        private ArrayList<BasicNameValuePair> toNameValuePairs(Map<String, Object> params) {
            ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            // Pair order follows the map's key iteration order.
            for (String key : params.keySet()) {
                nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
            }
            return nvps;
        }

        @Override
        public String getRequestModuleName() {
            return "FANet";
        }
    }

    /**
     * FanxingHttpClient builds this from the holder's error text when the status is 300 or more.
     */
    public static class RequestException extends Exception {
        public RequestException() {
            super();
        }

        public RequestException(String detailMessage) {
            super(detailMessage);
        }
    }


    /**
     * One holder serves one request: callbacks overwrite its status, headers, body and error text,
     * and the client reads them only after execute returns.
     */
    public static class ResponseHolder implements NetConfig.ResponseReceiver, com.zaltatro.common.network.protocol.ResponseHandler<Object> {
        public int statusCode = -1;
        public Header[] responseHeaders;
        public String errorMessage = "";
        public byte[] content = null;

        @Override
        public void onHeaderException(int arg1, String arg2, int statusCode, Header[] responseHeaders) {
            this.statusCode = statusCode;
            this.errorMessage = "onHeaderException";
        }

        @Override
        public void onContentException(int arg1, String arg2, int statusCode, byte[] errorContent) {
            this.statusCode = statusCode;
            // A null or empty error body leaves the earlier message, which defaults to the empty
            // string; a decode failure substitutes a fixed marker.
            if (errorContent != null && errorContent.length > 0) {
                try {
                    this.errorMessage = new String(errorContent, "UTF-8");
                } catch (Exception e) {
                    this.errorMessage = "onContentException";
                }
            }
        }

        @Override
        public void setContext(byte[] respContent) {
            // Receiving a body forces the status to 200, overriding any status that
            // handleStatusCode set earlier.
            try {
                this.statusCode = HttpStatus.SC_OK;
                this.content = respContent;
            } catch (Exception ignored) {
            }
        }

        @Override
        public NetworkResponseTypes.Type getResponseType() {
            return NetworkResponseTypes.Type.BYTE_ARRAY;
        }

        @Override
        public void getResponseData(Object obj) {
        }

        public byte[] getContent() {
            return this.content;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getErrorMessage() {
            return this.errorMessage;
        }

        public Header[] getResponseHeaders() {
            return this.responseHeaders;
        }

        @Override
        public boolean handleResponse(String respContent) {
            return true;
        }

        @Override
        public boolean handleStatusCode(int httpCode) {
            this.setStatusCode(httpCode);
            return true;
        }

        @Override
        public boolean handleHeaders(Header[] headers) {
            responseHeaders = headers;
            return true;
        }

        /**
         * Any status below 300 counts as success: for example, 204 passes, while 304 and 404 do
         * not.
         */
        public boolean isSuccessful() {
            return this.statusCode < HttpStatus.SC_MULTIPLE_CHOICES;
        }
    }
}
