package com.zaltatro.common.network;

import android.content.Context;

import com.zaltatro.common.network.handler.UrlHandler;
import com.zaltatro.common.network.host.HostRewriter;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.retry.RetryStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;

/**
 * How one request of the network layer is sent: its timeouts, which a request type overrides, and
 * the listener that hears of each value and attempt. Made with a context and the network settings,
 * it also sends a request itself (execute): over OkHttp, to the host the settings' HostRewriter
 * names, tried again on the settings' RetryStrategy up to their retry count.
 */
public class NetConfig {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private NetworkConfig settings;
    private int connectTimeout;
    private int readTimeout;
    private boolean reuseConnection = true;
    private int httpVersion = 2;

    public NetConfig() {
    }

    /** The context is the caller's; the settings decide host, retries and logging of execute. */
    public NetConfig(Context context, NetworkConfig settings) {
        this.settings = settings;
    }

    /**
     * Receives the HTTP answer of execute before its body reaches the ResponseHandler: the status
     * code, the headers and the body text; false refuses it.
     */
    /** A marker that a request class may carry; it adds no members. */
    public interface RequestFlag {
    }

    /** A request that names the config key its address is read under. */
    public interface ConfigKeyProvider {
        com.zaltatro.common.config.ConfigKey getConfigKey();
    }

    /** Checks an answer before its body is taken: its status, address and headers. */
    public interface ResponseChecker {
        boolean acceptStatusCode(int statusCode);

        boolean acceptUrl(String url);

        boolean acceptHeaders(Header[] headers);
    }

    /** Takes an answer's body as a stream, with its length (-1 when unknown) and who hears its progress. */
    public interface ResponseHandler {
        void onResponse(InputStream in, long contentLength, ProgressListener listener) throws Exception;
    }

    /** Takes an answer's body as a stream, with its length (-1 when unknown). */
    public interface StreamHandler {
        void handleStream(InputStream in, long length, ProgressCallback progress) throws Exception;
    }

    /** Told how much of a streamed body has been read. */
    public interface ProgressCallback {
        void onProgress(long read, long total);
    }

    /** The same progress callback, under the name the splash downloads know it by. */
    public interface ProgressListener extends ProgressCallback {
    }

    /**
     * Vets an answer before its body is taken (its headers, content type and status): the
     * checks that NetworkManager asks a ResponseListener, under these names.
     */
    public interface RequestFilter extends com.zaltatro.common.network.protocol.ResponseListener {
        boolean acceptHeaders(Header[] headers);

        boolean acceptContentType(String contentType);

        boolean acceptStatusCode(int statusCode);

        @Override
        default boolean checkResponseCode(int statusCode) {
            return acceptStatusCode(statusCode);
        }

        @Override
        default boolean checkContentType(String contentType) {
            return acceptContentType(contentType);
        }

        @Override
        default boolean checkHeaders(Header[] headers) {
            return acceptHeaders(headers);
        }
    }

    public interface ResponseReceiver {
        boolean handleResponse(String content);

        boolean handleStatusCode(int statusCode);

        boolean handleHeaders(Header[] headers);
    }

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
        return connectTimeout > 0 ? connectTimeout : NetworkConfig.middleTimeout;
    }

    public int getReadTimeout() {
        return readTimeout > 0 ? readTimeout : NetworkConfig.longTimeout;
    }

    /** In ms; 0 or less keeps the network layer's default. */
    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /** False closes the connection after the request instead of keeping it for the next one. */
    public void setReuseConnection(boolean reuse) {
        reuseConnection = reuse;
    }

    /** 1 sends over HTTP/1.1 only; any other value lets the server choose HTTP/2. */
    public void setHttpVersion(int version) {
        httpVersion = version;
    }

    /**
     * Sends the request and hands the answer to handler: status and headers first when it is also
     * a ResponseReceiver, then the body (setContext) or, outside 2xx, onHeaderException. A failed
     * connection is tried again on the settings' retry address, and thrown when none is left.
     */
    public void execute(RequestPackage request, com.zaltatro.common.network.protocol.ResponseHandler<Object> handler) throws Exception {
        if (settings != null && settings.isOffline()) {
            throw new IOException("The network is offline");
        }
        Request httpRequest = NetworkManager.getInstance().buildRequest(request);
        httpRequest = rewriteHost(httpRequest);
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder()
                .connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS);
        if (httpVersion == 1) {
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        OkHttpClient client = builder.build();
        RetryStrategy retry = settings == null ? null : settings.getRetryStrategy();
        int triesLeft = settings == null ? 0 : settings.retryCount;
        String tag = request.getRequestModuleName() + "@" + System.identityHashCode(request);
        if (retry != null) {
            retry.register(tag);
        }
        try {
            while (true) {
                Response response;
                try {
                    response = client.newCall(httpRequest).execute();
                } catch (IOException e) {
                    String next = retry == null || triesLeft <= 0 ? null : retry.getRetryUrl(tag, httpRequest.url().toString());
                    HttpUrl nextUrl = next == null ? null : HttpUrl.parse(next);
                    if (nextUrl == null) {
                        if (settings != null && settings.getLogger() != null) {
                            settings.getLogger().logWarn("NetConfig", "request failed: " + e);
                        }
                        throw e;
                    }
                    triesLeft--;
                    httpRequest = httpRequest.newBuilder().url(nextUrl).build();
                    continue;
                }
                deliver(response, handler);
                return;
            }
        } finally {
            if (retry != null) {
                retry.unregister(tag);
            }
        }
    }

    private Request rewriteHost(Request httpRequest) {
        Request.Builder builder = httpRequest.newBuilder();
        if (!reuseConnection) {
            builder.header("Connection", "close");
        }
        UrlHandler handler = settings == null ? null : settings.createUrlHandler(httpRequest.url().host());
        if (handler instanceof HostRewriter && ((HostRewriter) handler).isActive()) {
            HostRewriter rewriter = (HostRewriter) handler;
            HttpHost target = rewriter.getHttpHost();
            if (target != null && target.getHostName() != null) {
                HttpUrl.Builder url = httpRequest.url().newBuilder()
                        .scheme(rewriter.isHttps() ? "https" : "http").host(target.getHostName());
                if (target.getPort() > 0) {
                    url.port(target.getPort());
                }
                builder.url(url.build());
            }
            HeaderGroup extra = rewriter.getExtraHeaders();
            if (extra != null) {
                for (Header header : extra.getAllHeaders()) {
                    builder.header(header.getName(), header.getValue());
                }
            }
        }
        return builder.build();
    }

    private void deliver(Response response, com.zaltatro.common.network.protocol.ResponseHandler<Object> handler) throws IOException {
        try {
            int code = response.code();
            Header[] headers = new Header[response.headers().size()];
            for (int i = 0; i < headers.length; i++) {
                headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
            }
            if (handler instanceof ResponseReceiver) {
                ResponseReceiver receiver = (ResponseReceiver) handler;
                if (!receiver.handleStatusCode(code) || !receiver.handleHeaders(headers)) {
                    return;
                }
            }
            if (code < 200 || code >= 300) {
                if (handler != null) {
                    handler.onHeaderException(com.zaltatro.common.network.protocol.ResponseHandler.ERROR_HTTP_STATUS, response.message(), code, headers);
                }
                return;
            }
            ResponseBody body = response.body();
            byte[] content = body == null ? new byte[0] : body.bytes();
            if (settings != null) {
                settings.addTraffic(content.length);
            }
            if (handler != null) {
                handler.setContext(content);
            }
        } finally {
            response.close();
        }
    }

    /** A handler that takes an answer's whole body and hears when that body can't be read. */
    public interface ContentCallback {
        void setContext(byte[] content);

        void onContentException(int errorType, String message, int statusCode, byte[] content);
    }

    /** A request sent as a POST with the body that getPostRequestEntity gives. */
    public interface PostRequest {
        org.apache.http.HttpEntity getPostRequestEntity();
    }
}
