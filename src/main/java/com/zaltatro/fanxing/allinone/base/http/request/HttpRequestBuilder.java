/*
 * Builds and sends HTTP requests through a fluent API, and separately prepares host routing from a
 * RouterConfig. Setters only store values on the instance. execute and executeAsync copy those
 * values into a new RequestParams, wrap it in a NetRequest with the callback, parser and keyed
 * callbacks, and hand it to NetDispatcher, either on the calling thread or through an Executor2 at
 * the set priority. Just before dispatch, an encoded body replaces the entity and a cache-hit
 * value is written into params.priority. The static prefetchHosts path pre-resolves hosts and
 * registers a net gate listener that applies the first non-null host list, posting results to the
 * main thread; static flags it sets are shared by every instance.
 */
package com.zaltatro.fanxing.allinone.base.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.NetGateManager;
import com.zaltatro.common.network.netgate.NetGateError;
import com.zaltatro.fanxing.allinone.base.request.HttpCallback;
import com.zaltatro.fanxing.allinone.base.request.KeyConsumer;
import com.zaltatro.fanxing.allinone.base.request.NetDispatcher;
import com.zaltatro.fanxing.allinone.base.request.NetRequest;
import com.zaltatro.fanxing.allinone.base.http.client.cache.CachePolicy;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.Interceptor;
import com.zaltatro.fanxing.allinone.base.f.c.interceptor.InterceptorChainApi;
import com.zaltatro.fanxing.allinone.base.http.client.handler.encoder.BodyEncoder;
import com.zaltatro.fanxing.allinone.base.http.client.handler.intercept.RequestInterceptor;
import com.zaltatro.fanxing.allinone.base.net.request.response.converter.ResponseParser;
import com.zaltatro.fanxing.allinone.base.request.dns.DomainIpManager;
import com.zaltatro.fanxing.allinone.base.netprofile.NetworkProfiler;
import com.zaltatro.fanxing.allinone.base.netprofile.SmartLineManager;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.dispatch.SmartDispatcher;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.callback.DomainProvider;
import com.zaltatro.fanxing.allinone.base.http.HostProvider;
import com.zaltatro.fanxing.allinone.base.http.RequestParams;
import com.zaltatro.fanxing.allinone.base.config.RouterConfig;
import com.zaltatro.fanxing.allinone.base.http.request.executor.DefaultExecutor;
import com.zaltatro.fanxing.allinone.base.http.request.executor.Executor2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * One instance holds one request's settings and is not reset by execute, so a second execute
 * builds another request from the same state, and both RequestParams point at the same params map
 * and callback list.
 */
public class HttpRequestBuilder implements RequestBuilder {

    private String url;
    private String method = "GET";

    private Header[] headers;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why addMapParams skips nulls before
     * putting.
     */
    private Map<String, Object> params = new ConcurrentHashMap();
    private HttpEntity entity;
    private int retryCount = 2;

    /**
     * A list, not a set, so two callbacks with the same name are both kept even though
     * KeyedCallback.equals compares names only.
     */
    private List<InterceptorChainApi.InterceptorNode> keyedCallbacks = new LinkedList<InterceptorChainApi.InterceptorNode>();
    private Object body;
    private BodyEncoder bodyEncoder;

    private HostProvider progressListener;
    private Executor2 executor;

    private CachePolicy cachePolicy;
    private int mode;
    /**
     * Both timeouts are in milliseconds; createRequestInfo compares them against the same 10 *
     * 1000 literal.
     */
    private long connectTimeout = 10 * 1000;
    private long readTimeout = 10 * 1000;
    private RequestInterceptor interceptor;
    /**
     * Only executeAsync passes this to the executor; execute runs on the caller's thread and
     * ignores it.
     */
    private int priority = 3;
    private NetConfig netConfig;
    private boolean retryEnabled = true;
    private boolean cacheable = true;
    private ResponseParser responseParser;

    private boolean forceRefresh = false;
    private boolean onlyCache = false;
    private String cacheKey;
    /**
     * Bound to the main looper when the class loads, so every runnable posted from the net gate
     * listener runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());;
    private Context context;

    // the host list from the net gate is applied only once
    private static volatile boolean hasDispatched = false;
    /**
     * Set to true by the first prefetchHosts call with a non-null config and not cleared in this
     * class; requests built before that carry a null callback.
     */
    private static boolean isFromPlaylist = false;

    /**
     * applyCacheHit consults this only when cacheGate is true and the manager is non-null.
     */
    private static com.zaltatro.fanxing.allinone.base.http.impl.CacheManager cacheManager = null;
    private static boolean cacheGate = false;
    /**
     * Guards the DomainIpManager listener so cacheHosts registers it at most once per process.
     */
    private static boolean ipListenerAdded = false;

    /**
     * Private so instances come only from create.
     */
    private HttpRequestBuilder(Context context) {
        this.context = context;
    }

    /**
     * Order matters: backup hosts are cached first, then the profiler and smart line setup run,
     * and only if some routing map has entries is a listener added. A null consumer blanks
     * ipRoutes and fallbackHost, a disabled router blanks headerRules, and a null provider only
     * suppresses the final setDomains call.
     */
    public static void prefetchHosts(final RouterConfig config, final KeyConsumer consumer,
                                     final DomainProvider provider) {
        if (config != null) {
            isFromPlaylist = true;
            String[] backupHosts = config.getBackupHosts();
            if(backupHosts != null && backupHosts.length > 0) {
                cacheHosts(config, backupHosts, false);
            }
        }

        // ipRoutes are only worth reading when a consumer exists, since the consumer is the only
        // receiver of the domains they produce.
        Map<String, List<String>> ipRoutes = (config != null && consumer != null) ? config.getIpRoutes() : null;
        Map<String, String[]> headerRules = (config != null && config.isRouterEnabled()) ? config.getHeaderRules() : null;
        final String fallbackHost = (config != null && consumer != null) ? config.getFallbackHost() : null;
        List<String> allowedHosts = null;
        Map<String, List<DomainProtocolInfo>> hostRoutes = null;
        // The profiler needs both default and primary hosts; smart line routing additionally needs
        // the manager enabled and routes, allowed hosts and allowed paths all non-null.
        if (config != null && config.getDefaultHost() != null && config.getPrimaryHost() != null) {
            NetworkProfiler.getInstance().start(config.getDefaultHost(), config.getPrimaryHost());
            SmartLineManager.getInstance().applyConfig(config.getRouterTag());
            if (SmartLineManager.getInstance().isEnabled() && config.getHostRoutes() != null && config.getAllowedHosts() != null && config.getAllowedPaths() != null) {
                SmartDispatcher.getInstance().configure(config.getAllowedPaths(), config);
                allowedHosts = config.getAllowedHosts();
                hostRoutes = config.getHostRoutes();
            }
        }

        // Example: ipRoutes and headerRules empty, allowedHosts holding one domain but hostRoutes
        // empty gives false, so no listener is registered at all.
        boolean needRequest = (ipRoutes != null && !ipRoutes.isEmpty()) || (headerRules != null && !headerRules.isEmpty())
                || ((allowedHosts != null && !allowedHosts.isEmpty()) && (hostRoutes != null && !hostRoutes.isEmpty()));
        if (needRequest) {
            // Copied into finals so the anonymous listener can capture them.
            final Map<String, List<String>> capturedHosts = ipRoutes;
            final Map<String, String[]> capturedRules = headerRules;
            final List<String> capturedAllowed = allowedHosts;
            final Map<String, List<DomainProtocolInfo>> capturedRoutes = hostRoutes;

            NetGateManager.getInstance().addListener("HttpRequestBuilder", new NetGateManager.NetGateListener() {
                @Override
                public void onHostsUpdated(List<HostEntry> netEntries) {
                    // Double-checked with the volatile flag: the cheap outer read skips the lock
                    // after the first apply, and the inner read stops two concurrent callbacks
                    // from both applying.
                    if (!hasDispatched) {
                        synchronized (HttpRequestBuilder.class) {
                            if (!hasDispatched) {
                                // Returns without setting hasDispatched, so a later non-null
                                // update can still be applied.
                                if (netEntries == null) return;
                                final Set<String> domainSet = new HashSet<String>();
                                final List<String> updatedDomains = new ArrayList<String>(2);
                                for (HostEntry entry : netEntries) {
                                    if (entry == null || entry.addresses == null || entry.addresses.isEmpty()) continue;
                                    String domain = entry.domain;
                                    if (TextUtils.isEmpty(domain)) continue;
                                    // Only each entry's first address is used, and it is the key
                                    // for all three maps, hostRoutes included, while domain is
                                    // only matched against allowedHosts.
                                    String ip = entry.addresses.get(0).ip;
                                    if (!TextUtils.isEmpty(ip) && capturedHosts != null && capturedHosts.containsKey(ip)) {
                                        List<String> subDomains = (List)capturedHosts.get(ip);
                                        if (subDomains != null && !subDomains.isEmpty()) {
                                            domainSet.addAll(subDomains);
                                        }
                                    }
                                    // Hosts found through header rules are pre-resolved with
                                    // isNewRequest true, unlike the backup hosts cached at the
                                    // start of prefetchHosts.
                                    if (!TextUtils.isEmpty(ip) && capturedRules != null && capturedRules.containsKey(ip)) {
                                        String[] hosts = capturedRules.get(ip);
                                        if (hosts != null && hosts.length > 0) {
                                            HttpRequestBuilder.cacheHosts(config, hosts, true);
                                        }
                                    }
                                    // updatedDomains stops one domain from caching candidates
                                    // twice when several entries carry it; the first entry with
                                    // non-empty candidates wins.
                                    if (capturedAllowed != null && capturedRoutes != null && capturedAllowed.contains(domain) && !updatedDomains.contains(domain) && !TextUtils.isEmpty(ip)) {
                                        List<DomainProtocolInfo> candidates = (List)capturedRoutes.get(ip);
                                        if (candidates != null && !candidates.isEmpty()) {
                                            SmartLineManager.getInstance().cacheCandidates(domain, candidates);
                                            updatedDomains.add(domain);
                                        }
                                    }
                                }
                                // Recalculation is only triggered when at least one domain
                                // received new candidates.
                                if (!updatedDomains.isEmpty()) {
                                    NetworkProfiler.getInstance().triggerCalculation();
                                }
                                if (!domainSet.isEmpty() || !updatedDomains.isEmpty()) {
                                    // Consumer and provider run on the main thread after the lock
                                    // has been released; the sets are not touched again here after
                                    // posting.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (consumer != null && !domainSet.isEmpty()) {
                                                consumer.accept(domainSet, fallbackHost);
                                            }
                                            if (provider != null && !updatedDomains.isEmpty()) {
                                                provider.setDomains(updatedDomains);
                                                SmartLineManager.getInstance().dispatchCandidates(provider);
                                            }
                                        }
                                    });
                                }
                                // Set even when no entry matched, so after the first non-null list
                                // the listener does nothing.
                                hasDispatched = true;
                            }
                        }
                    }
                }

                @Override
                public void onError(NetGateError netError) {
                }
            });
        }
    }

    /**
     * Called with false for backup hosts from prefetchHosts and with true for header-rule hosts
     * from the listener; the config and pre-resolve steps run on every call, only the listener
     * registration is once.
     */
    private static void cacheHosts(RouterConfig config, String[] hosts, boolean isNewRequest) {
        if (config == null || hosts == null) return;
        applyHostIps(config, hosts);
        DomainIpManager.getInstance().preResolveWithFlag(isNewRequest, hosts);
        // Check and set under the class lock so concurrent callers cannot both pass and register
        // twice.
        synchronized (HttpRequestBuilder.class) {
            if (ipListenerAdded) return;
            ipListenerAdded = true;
        }
        DomainIpManager.getInstance().addListener(new DomainIpManager.IpUpdateListener() {
        });
    }

    /**
     * A null table or one shorter than six values skips configuration silently; otherwise the
     * first six values are applied to every host.
     */
    private static void applyHostIps(RouterConfig config, String[] hosts) {
        if (config == null || hosts == null || hosts.length <= 0) return;
        float[] table = config.getFloatTable();
        if (table != null && table.length >= 6) {
            for (String host : hosts) {
                DomainIpManager.getInstance().setConfig(host, table[0], table[1], table[2], table[3], table[4], table[5]);
            }
        }
    }

    public static RequestBuilder create(Context context) {
        return new HttpRequestBuilder(context);
    }

    @Override
    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public RequestBuilder setBody(Object body) {
        this.body = body;
        return this;
    }

    @Override
    public RequestBuilder setBodyEncoder(BodyEncoder encoder) {
        this.bodyEncoder = encoder;
        return this;
    }

    @Override
    public RequestBuilder addJsonParams(JSONObject jsonParams) {
        if (jsonParams != null) {
            Iterator<?> iterator = jsonParams.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                params.put(key, jsonParams.optString(key));
            }
        }

        return this;
    }

    @Override
    public RequestBuilder addMapParams(HashMap<String, Object> param) {
        if (param != null) {
            for (String key : param.keySet()) {
                if (key == null) {
                    continue;
                }
                Object obj = param.get(key);
                if (obj == null) {
                    continue;
                }

                params.put(key, obj);
            }
        }

        return this;
    }

    @Override
    public RequestBuilder useGet() {
        this.method = "GET";
        return this;
    }

    @Override
    public RequestBuilder usePost() {
        this.method = "POST";
        return this;
    }

    @Override
    public RequestBuilder setMethod(String method) {
        this.method = method;
        return this;
    }

    @Override
    public RequestBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    @Override
    public RequestBuilder addCallback(String key, Interceptor interceptor) {
        keyedCallbacks.add(new KeyedCallback(key, interceptor));
        return this;
    }

    @Override
    public RequestBuilder setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    @Override
    public RequestBuilder setExecutor(Executor2 executor) {
        this.executor = executor;
        return this;
    }

    @Override
    public RequestBuilder setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    @Override
    public RequestBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public RequestBuilder setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    @Override
    public RequestBuilder setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    @Override
    public RequestBuilder setTimeouts(long timeout) {
        this.connectTimeout = timeout;
        this.readTimeout = timeout;
        return this;
    }

    @Override
    public RequestBuilder setInterceptor(RequestInterceptor requestInterceptor) {
        this.interceptor = requestInterceptor;
        return this;
    }

    @Override
    public RequestBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public RequestBuilder setNetConfig(NetConfig netConfig) {
        this.netConfig = netConfig;
        return this;
    }

    @Override
    public RequestBuilder setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    @Override
    public <T> NetRequest<T> execute(HttpCallback<T> callback) {
        final NetRequest<T> request = buildRequest(callback, false);
        dispatch(request);
        return request;
    }

    @Override
    public <T> NetRequest<T> executeAsync(final HttpCallback<T> callback) {
        final NetRequest<T> request = buildRequest(callback, true);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        }, priority);
        return request;
    }

    /**
     * The body must be encoded onto the params before NetDispatcher runs, and the cache hit is
     * written last over params.priority.
     */
    private <T> void dispatch(NetRequest<T> request) {
        applyRequestBody(request.getRequest());
        applyCacheHit(request.getRequest());
        NetDispatcher.getInstance().execute(request);
    }

    /**
     * Leaves params.priority at 0 unless cache gating is on, a manager exists and this builder is
     * cacheable.
     */
    private void applyCacheHit(RequestParams params) {
        int cacheHit = 0;
        if (cacheGate && cacheManager != null && cacheable) {
            cacheHit = cacheManager.getCacheHit(params.url);
        }
        params.priority = cacheHit;
    }

    /**
     * Needs a request, a body and an encoder; an empty encoded string keeps whatever entity
     * createRequestInfo copied, otherwise the string becomes a UTF-8 StringEntity.
     */
    private <T> void applyRequestBody(RequestParams request) {
        if (request != null && body != null && bodyEncoder != null) {
            String bodyStr = bodyEncoder.encode(body);
            if (!TextUtils.isEmpty(bodyStr)) {
                try {
                    request.entity = new StringEntity(bodyStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
    }

    /**
     * isAsync tells NetRequest which of the two execute paths built it.
     */
    private <T> NetRequest<T> buildRequest(HttpCallback<T> callback, boolean isAsync) {
        RequestParams info = createRequestInfo();
        return new NetRequest<T>(context, info, callback, responseParser, keyedCallbacks, isAsync);
    }

    /**
     * Copies the builder's current field values into a new RequestParams; the params map itself is
     * shared by reference.
     */
    private RequestParams createRequestInfo() {
        RequestParams params = new RequestParams();
        params.url = url;
        params.method = method;
        params.headers = headers;
        params.params = this.params;
        params.entity = entity;
        // The interceptor is only forwarded once prefetchHosts has marked isFromPlaylist.
        params.callback = isFromPlaylist ? interceptor : null;
        params.hostProvider = progressListener;
        params.connectTimeout = connectTimeout;
        params.readTimeout = readTimeout;
        // set when either timeout differs from the default
        params.cacheEnabled = params.connectTimeout != 10 * 1000 || params.readTimeout != 10 * 1000;
        params.cacheConfig = cachePolicy;
        params.maxAttempts = mode;
        params.tag = cacheKey;
        params.followRedirects = retryEnabled;
        params.retryCount = retryCount;
        params.reusableTask = netConfig;
        params.routerEnabled = forceRefresh;
        params.dnsEnabled = onlyCache;
        params.reuseConnection = cacheable;
        return params;
    }

    /**
     * Falls back to the shared DefaultExecutor when no executor was set.
     */
    private Executor2 getExecutor() {
        return this.executor == null ? DefaultExecutor.getInstance() : this.executor;
    }

    /**
     * Pairs a name with an interceptor so NetRequest can treat each added callback as a named node
     * of the interceptor chain.
     */
    private final static class KeyedCallback implements InterceptorChainApi.InterceptorNode {
        private String name;
        private Interceptor callback;

        private KeyedCallback(String name, Interceptor callback) {
            this.name = name;
            this.callback = callback;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Interceptor getInterceptor() {
            return callback;
        }

        /**
         * Equality uses only the name, with two null names counting as equal, matching hashCode
         * below.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            KeyedCallback callback1 = (KeyedCallback) o;
            return name != null ? name.equals(callback1.name) : callback1.name == null;
        }

        @Override
        public int hashCode() {
            return name != null ? name.hashCode() : 0;
        }
    }
}
