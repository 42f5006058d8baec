package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.protocol.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Sends an AbstractNetRequest over HTTP on the calling thread and hands the answer to its
 * ResponseHandler: the body through setContext; an answer outside 2xx through onHeaderException,
 * and a body that can't be read through onContentException, each then thrown as an IOException, as
 * is a failed connection. The setting "remix.http.base" (a system property such as
 * http://127.0.0.1:8080) sends every request to that scheme, host and port, keeping the path.
 */
public class NetworkManager {
    /** The setting that points every request at another server, e.g. one on this machine. */
    public static final String BASE_URL_SETTING = "remix.http.base";

    private static volatile NetworkManager instance;

    private final OkHttpClient client;
    private volatile boolean forceRequest;
    private volatile long delay;

    NetworkManager(OkHttpClient client) {
        this.client = client;
    }

    /** The current connection's kind: "wifi", "2G" ... "5G", or "nonet". */
    public static String getNetworkType() {
        return com.zaltatro.common.utils.NetworkUtils.getNetType(null);
    }

    /** A request configuration of its own, with the usual timeouts and no host, retry or traffic settings. */
    public static NetConfig getNetConfig() {
        return new NetConfig();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager(new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS).build());
                }
            }
        }
        return instance;
    }

    /** The last request that each thread sent and got an answer to. */
    private final ThreadLocal<NetworkRequest2> currentRequest = new ThreadLocal<>();

    /**
     * The last request that this thread sent and got an answer to; a request that failed leaves the
     * earlier one (or null).
     */
    public NetworkRequest2 getCurrentRequest() {
        return currentRequest.get();
    }

    /** The callback of the next request that this thread sends; see setUrlCallback. */
    private final ThreadLocal<NetConfig.UrlCallback> urlCallback = new ThreadLocal<>();

    /** The next request that this thread sends tells the callback the address it goes to. */
    public void setUrlCallback(NetConfig.UrlCallback callback) {
        urlCallback.set(callback);
    }

    /** The listener of the next request that this thread sends; see setListener. */
    private final ThreadLocal<NetConfig.Listener> listener = new ThreadLocal<>();

    /**
     * The next request that this thread sends hands its answer text to the listener
     * (onValueSet) and tells it the address and whether the request succeeded (onEvent).
     */
    public void setListener(NetConfig.Listener l) {
        listener.set(l);
    }

    /** The stage listener of the next request that this thread sends; see setProgressListener. */
    private final ThreadLocal<RequestStateListener> stages = new ThreadLocal<>();

    /**
     * The next request that this thread sends tells the listener its stages: sent, the status code
     * come, the body read from start to end, and stopped (whether it succeeded or not).
     */
    public void setProgressListener(RequestStateListener l) {
        stages.set(l);
    }

    /**
     * The next request that this thread sends tells its statistics its stages (as a progress
     * listener), so they keep its timing and status code.
     */
    public void setStatInfo(final com.zaltatro.framework.statistics.tracker.RequestHeaderBuilder statInfo) {
        final RequestStateListener other = stages.get();
        if (other == null || statInfo == null) {
            setProgressListener(statInfo != null ? statInfo : other);
            return;
        }
        // A stage listener set before (setRequestListener) keeps hearing the stages too.
        setProgressListener(new RequestStateListener() {
            @Override
            public void onRequest() {
                other.onRequest();
                statInfo.onRequest();
            }

            @Override
            public void onResponse(int statusCode) {
                other.onResponse(statusCode);
                statInfo.onResponse(statusCode);
            }

            @Override
            public void onReadStart() {
                other.onReadStart();
                statInfo.onReadStart();
            }

            @Override
            public void onReadEnd() {
                other.onReadEnd();
                statInfo.onReadEnd();
            }

            @Override
            public void onStop() {
                other.onStop();
                statInfo.onStop();
            }
        });
    }

    /** setProgressListener under the name that the searchers use. */
    public void setRequestListener(RequestStateListener l) {
        setProgressListener(l);
    }

    public void setRequestStatistics(com.zaltatro.framework.statistics.tracker.RequestHeaderBuilder statInfo) {
        setStatInfo(statInfo);
    }

    /** The retries of the next request that this thread sends; see setRetry. */
    private final ThreadLocal<int[]> retry = new ThreadLocal<>();

    /**
     * The next request that this thread sends is tried again, delayMs apart, while it can't reach
     * the server or read its answer and no more than windowMs have passed since the first try. The
     * app's callers pass (60 * 1000, 30 * 1000): a minute's window, tries half a minute apart.
     */
    public void setRetry(int windowMs, int delayMs) {
        retry.set(new int[]{windowMs, delayMs});
    }

    /** The connect and read timeouts (ms, 0: the usual) of the next request that this thread sends. */
    private final ThreadLocal<int[]> timeouts = new ThreadLocal<>();

    /** The next request that this thread sends gives up connecting after ms milliseconds. */
    public void setConnectTimeout(int ms) {
        int[] t = timeouts.get();
        timeouts.set(new int[]{ms, t == null ? 0 : t[1]});
    }

    /** The next request that this thread sends gives up waiting for its answer after ms milliseconds. */
    public void setReadTimeout(int ms) {
        int[] t = timeouts.get();
        timeouts.set(new int[]{t == null ? 0 : t[0], ms});
    }

    /** How long, in ms, the last request took until its answer came. */
    public long getDelay() {
        return delay;
    }

    /** Sends requests even where a cached answer would do. */
    public void setForceRequest(boolean forceRequest) {
        this.forceRequest = forceRequest;
    }

    public void request(AbstractNetRequest request, ResponseHandler handler) throws Exception {
        execute(request, handler);
    }

    public void sendRequest(AbstractNetRequest request, ResponseHandler handler) throws Exception {
        execute(request, handler);
    }

    public void send(AbstractNetRequest request, ResponseHandler handler) throws Exception {
        execute(request, handler);
    }

    public void execute(AbstractNetRequest request, ResponseHandler handler) throws Exception {
        NetConfig.UrlCallback callback = urlCallback.get();
        urlCallback.remove();
        NetConfig.Listener resultListener = listener.get();
        listener.remove();
        RequestStateListener stageListener = stages.get();
        stages.remove();
        Request httpRequest = buildRequest(request);
        if (callback != null) {
            HttpUrl sent = httpRequest.url();
            callback.setBaseUrl(sent.newBuilder().query(null).build().toString());
            // The main domain is the request's own address; the base setting sends it elsewhere.
            callback.onTrackerLog(sent.toString(), System.getProperty(BASE_URL_SETTING) == null);
        }
        int[] again = retry.get();
        retry.remove();
        OkHttpClient callClient = client;
        int[] waits = timeouts.get();
        timeouts.remove();
        if (waits != null) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (waits[0] > 0) {
                builder.connectTimeout(waits[0], TimeUnit.MILLISECONDS);
            }
            if (waits[1] > 0) {
                builder.readTimeout(waits[1], TimeUnit.MILLISECONDS);
            }
            callClient = builder.build();
        }
        long start = System.currentTimeMillis();
        long retryUntil = again == null ? start : start + again[0];
        Response response;
        if (stageListener != null) {
            stageListener.onRequest();
        }
        while (true) {
            try {
                response = callClient.newCall(httpRequest).execute();
                break;
            } catch (IOException e) {
                if (again != null && System.currentTimeMillis() + Math.max(0, again[1]) <= retryUntil) {
                    try {
                        Thread.sleep(Math.max(0, again[1]));
                        continue;
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (resultListener != null) {
                    resultListener.onEvent(httpRequest.url().toString(), false);
                }
                if (stageListener != null) {
                    stageListener.onStop();
                }
                throw e;
            }
        }
        delay = System.currentTimeMillis() - start;
        boolean succeeded = false;
        try {
            int code = response.code();
            if (stageListener != null) {
                stageListener.onResponse(code);
            }
            ResponseListener checks = handler instanceof ResponseListener ? (ResponseListener) handler : null;
            boolean refused = checks != null && !(checks.checkResponseCode(code)
                    && checks.checkContentType(response.header("Content-Type"))
                    && checks.checkHeaders(toHeaders(response)));
            if (code < 200 || code >= 300 || refused) {
                if (handler != null) {
                    handler.onHeaderException(ResponseHandler.ERROR_HTTP_STATUS, response.message(), code,
                            toHeaders(response));
                }
                throw new IOException("HTTP " + code + " from " + httpRequest.url());
            }
            byte[] content;
            ResponseBody body = response.body();
            if (stageListener != null) {
                stageListener.onReadStart();
            }
            try {
                content = body == null ? new byte[0] : body.bytes();
                if (stageListener != null) {
                    stageListener.onReadEnd();
                }
            } catch (IOException e) {
                if (handler != null) {
                    handler.onContentException(ResponseHandler.ERROR_CONTENT, e.getMessage(), code, null);
                }
                throw e;
            }
            if (handler != null) {
                handler.setContext(content);
            }
            if (resultListener != null) {
                resultListener.onValueSet(new String(content, "UTF-8"));
            }
            succeeded = true;
            currentRequest.set(new NetworkRequest2(httpRequest.url().toString(), start, delay, code));
        } finally {
            response.close();
            if (resultListener != null) {
                resultListener.onEvent(httpRequest.url().toString(), succeeded);
            }
            if (stageListener != null) {
                stageListener.onStop();
            }
        }
    }

    /**
     * Sends the request and hands its body to the handler as a stream; a handler that is also a
     * ResponseChecker may refuse the answer first (status, address, headers), which fails the call.
     */
    public void sendRequest(AbstractNetRequest request, NetConfig.StreamHandler handler) throws Exception {
        Request httpRequest = buildRequest(request);
        Response response = client.newCall(httpRequest).execute();
        try {
            int code = response.code();
            NetConfig.ResponseChecker checks = handler instanceof NetConfig.ResponseChecker
                    ? (NetConfig.ResponseChecker) handler : null;
            if (code < 200 || code >= 300 || (checks != null && !(checks.acceptStatusCode(code)
                    && checks.acceptUrl(response.request().url().toString())
                    && checks.acceptHeaders(toHeaders(response))))) {
                throw new IOException("HTTP " + code + " from " + httpRequest.url());
            }
            ResponseBody body = response.body();
            if (body != null && handler != null) {
                handler.handleStream(body.byteStream(), body.contentLength(), null);
            }
        } finally {
            response.close();
        }
    }

    Request buildRequest(AbstractNetRequest request) throws IOException {
        String url = request.getUrl();
        if (url == null || url.length() == 0) {
            throw new IOException("No address for " + request.getRequestModuleName());
        }
        String query = request.getGetRequestParams();
        if (query != null && query.length() > 0) {
            if (query.startsWith("?") || query.startsWith("&")) {
                query = query.substring(1);
            }
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Bad address: " + url);
        }
        Request.Builder builder = new Request.Builder().url(applyBaseSetting(httpUrl));
        Header[] headers = request.getHttpHeaders();
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        if (forceRequest) {
            builder.header("Cache-Control", "no-cache");
        }
        if ("POST".equalsIgnoreCase(request.getRequestType())) {
            HttpEntity entity = request.getPostRequestEntity();
            byte[] bytes = new byte[0];
            MediaType type = null;
            if (entity != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                bytes = out.toByteArray();
                if (entity.getContentType() != null) {
                    type = MediaType.parse(entity.getContentType().getValue());
                }
            }
            builder.post(RequestBody.create(type, bytes));
        }
        return builder.build();
    }

    static HttpUrl applyBaseSetting(HttpUrl url) {
        String base = System.getProperty(BASE_URL_SETTING);
        HttpUrl override = base == null || base.length() == 0 ? null : HttpUrl.parse(base);
        if (override == null) {
            return url;
        }
        return url.newBuilder().scheme(override.scheme()).host(override.host()).port(override.port()).build();
    }

    private static Header[] toHeaders(Response response) {
        Header[] headers = new Header[response.headers().size()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
        }
        return headers;
    }
}
