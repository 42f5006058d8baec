/*
 * Supplies per-request network settings to the NetConfig library: host rewriting through a
 * HostProvider, the retry strategy, logging, and routing of a domain to an alternate address.
 * Routing data lives in static fields shared by every instance. The route maps are read under the
 * urlsByDomain lock, while the cached host set, version and timestamp use the cachedHosts lock.
 * Each instance holds only its own retry, router and DNS flags and the provider, which
 * FanxingHttpClient sets before the task runs.
 */
package com.zaltatro.fanxing.allinone.base.http.impl;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.network.NetworkConfig;
import com.zaltatro.common.network.host.HostRewriter;
import com.zaltatro.common.network.host.RewriteListener;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.retry.DefaultRetryStrategy;
import com.zaltatro.common.network.retry.RetryStrategy;
import com.zaltatro.common.network.retrystatics.RetryStatistics;
import com.zaltatro.common.network.log.NetLog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.config.RouterConfig;
import com.zaltatro.fanxing.allinone.base.http.HostProvider;
import com.zaltatro.fanxing.allinone.base.net.module.route.dns.DnsManager;
import com.zaltatro.fanxing.allinone.base.net.module.route.dns.retry.DnsRetryModes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.HeaderGroup;

public class RouterNetworkConfig extends NetworkConfig {
    /**
     * Static routing state shared by all instances; routerVersion starts at -1 and is what
     * getMaxRetryCount reports.
     */
    private static volatile int routerVersion = -1;
    private static volatile RouterConfig routerConfig;
    private static volatile long routerConfigTime;
    private static final Set<String> cachedHosts = new HashSet<String>();
    /**
     * The maps form a chain: domainByHost gives a resource id per domain, urlsByDomain lists the
     * addresses per id, and allowedHostsByHost and allowedPathsByHost filter per domain.
     */
    private static final Map<String, List<String>> urlsByDomain = new HashMap<String, List<String>>();
    private static final Map<String, Set<String>> allowedPathsByHost = new HashMap<String, Set<String>>();
    private static final Map<String, List<String>> allowedHostsByHost = new HashMap<String, List<String>>();
    private static final Map<String, String> domainByHost = new HashMap<String, String>();
    private boolean retryEnabled;
    private HostProvider hostProvider;
    private boolean routerEnabled = false;
    private boolean dnsEnabled = false;
    /**
     * Prints only when DebugLog.logEnabled is set. All levels except debug log under one fixed tag, and
     * exceptions are dropped.
     */
    private NetLog.Logger logger = new NetLog.Logger() {

        @Override
        public void logErrorWithStack(String tag, String message, Throwable t) {
            if (DebugLog.logEnabled) {
                Log.d("KGHttpVariables", message);
            }
        }

        @Override
        public void log(String message) {
            if (DebugLog.logEnabled) {
                Log.d("KGHttpVariables", message);
            }
        }

        @Override
        public void logDebug(String tag, String message) {
            if (DebugLog.logEnabled) {
                Log.d(tag, message);
            }
        }

        @Override
        public void logError(String tag, String message) {
            if (DebugLog.logEnabled) {
                Log.d("KGHttpVariables", message);
            }
        }

        @Override
        public void logException(Throwable t) {
        }

        @Override
        public void logWarn(String tag, String message) {
            if (DebugLog.logEnabled) {
                Log.d("KGHttpVariables", message);
            }
        }

        @Override
        public boolean isDebugMode() {
            return DebugLog.logEnabled;
        }
    };

    /**
     * retryCount is the field inherited from NetworkConfig.
     */
    public RouterNetworkConfig(boolean retryEnabled, int maxRetry, HostProvider provider) {
        this.retryEnabled = retryEnabled;
        retryCount = maxRetry;
        hostProvider = provider;
    }

    @Override
    public HostRewriter createUrlHandler(final String key) {
        // No provider, or an empty host for this key, means no rewriter, and the request keeps its
        // original host.
        if (hostProvider == null || TextUtils.isEmpty(hostProvider.getHost(key))) {
            return null;
        }
        // The rewriter always reports itself active, offers no retry or listener, and takes host,
        // port, scheme and extra headers from the provider on each call.
        return new HostRewriter(key) {

            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public RewriteListener getRewriteListener() {
                return null;
            }

            @Override
            public boolean canRetry() {
                return false;
            }

            @Override
            public HostRewriter onResponse(RequestPackage baseRequest, HttpResponse response, HttpClient httpClient) throws Exception {
                return null;
            }

            @Override
            public HttpHost getHttpHost() {
                // Calls the provider again, so the host used is whatever it returns now, not the
                // value checked in createUrlHandler.
                return new HttpHost(hostProvider.getHost(key), hostProvider.getPort(key));
            }

            @Override
            public boolean isHttps() {
                return (hostProvider != null && hostProvider.isSecure());
            }

            @Override
            public HeaderGroup getExtraHeaders() {
                if (hostProvider != null) return hostProvider.getHeaderGroup(key);
                return null;
            }

            @Override
            public boolean rewriteRequest(HttpUriRequest request) {
                if (hostProvider != null) {
                    // The provider's result replaces the whole header set rather than adding to
                    // it.
                    request.setHeaders(hostProvider.rewriteHeaders(request.getURI(), request.getAllHeaders()));
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        // Retry is on only when maxAttempts was above zero. DnsManager then chooses between its
        // custom retry mode and the library default, and null means no retry.
        if (retryEnabled) {
            if (DnsManager.getInstance().isCustomRetryEnabled()) {
                return DnsRetryModes.getRetryMode();
            }
            return DefaultRetryStrategy.getInstance();
        }
        return null;
    }

    @Override
    public NetLog.Logger getLogger() {
        return logger;
    }

    @Override
    public long getRetryIntervalMs() {
        // Returns the shared routerConfigTime under the cachedHosts lock, so every instance
        // reports the same value.
        synchronized (cachedHosts) {
            return routerConfigTime;
        }
    }

    @Override
    public int getMaxRetryCount() {
        // Likewise returns the shared routerVersion under the same lock, which is -1 until
        // assigned.
        synchronized (cachedHosts) {
            return routerVersion;
        }
    }

    @Override
    public boolean isHostAllowed(String host) {
        // Membership in the shared cached host set decides this for all instances.
        synchronized (cachedHosts) {
            return cachedHosts.contains(host);
        }
    }

    @Override
    public String getRouteHost(String host, List<HostEntry.UrlHostEntity> hostEntities) {
        // Routing needs a non-empty host, this instance's router flag, and a router config
        // reporting enabled; if any is missing the result is null.
        if (TextUtils.isEmpty(host) || !routerEnabled || !isRouterConfigEnabled()) {
            return null;
        }
        Uri uri = null;
        String domain = null;
        String path = null;
        try {
            // Parse failures are swallowed and end in the empty-domain check below.
            uri = Uri.parse(host);
            if (uri != null) {
                domain = uri.getHost();
                path = uri.getPath();
            }
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(domain)) {
            return null;
        }
        // Example: take domain D with path /p. domainByHost maps D to id R, and urlsByDomain[R] is
        // [A1, A2]. allowedHostsByHost[D] is non-empty and contains every non-empty host in
        // hostEntities, or hostEntities is null. allowedPathsByHost[D] is empty or contains /p.
        // The result is A1, and a failure at any step returns null.
        synchronized (urlsByDomain) {
            String resourceId = domainByHost.get(domain);
            if (TextUtils.isEmpty(resourceId)) {
                return null;
            }
            List<String> allowedHosts = allowedHostsByHost.get(domain);
            if (allowedHosts == null || allowedHosts.isEmpty()) {
                return null;
            }
            if (hostEntities != null) {
                for (HostEntry.UrlHostEntity entity : hostEntities) {
                    if (!TextUtils.isEmpty(entity.host) && !allowedHosts.contains(entity.host)) {
                        return null;
                    }
                }
            }
            List<String> addresses = urlsByDomain.get(resourceId);
            String address = (addresses != null && !addresses.isEmpty()) ? addresses.get(0) : null;
            if (TextUtils.isEmpty(address)) {
                return null;
            }
            // Path filtering applies only when the domain has a non-empty path set; a domain
            // without one accepts every path.
            if (path != null && !allowedPathsByHost.isEmpty()) {
                Set<String> paths = allowedPathsByHost.get(domain);
                if (paths != null && !paths.isEmpty()) {
                    if (!paths.contains(path)) {
                        return null;
                    }
                }
            }
            return address;
        }
    }

    @Override
    public Pair<String, String> getRouterHeader(String host, String url) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (urlsByDomain) {
            String resourceId = domainByHost.get(host);
            if (!TextUtils.isEmpty(resourceId)) {
                List<String> allowedHosts = allowedHostsByHost.get(host);
                List<String> addresses = urlsByDomain.get(resourceId);
                if (allowedHosts != null && !allowedHosts.isEmpty() && addresses != null && !addresses.isEmpty()) {
                    // The address's position picks the header value from allowedHosts. Example:
                    // with addresses [U0, U1, U2] and allowedHosts [H0, H1], U1 gives x-router H1,
                    // U2 is past the list and gives host itself, and an unknown URL gives null.
                    int urlIndex = addresses.indexOf(url);
                    if (urlIndex >= 0) {
                        String key = "x-router";
                        String value = (urlIndex < allowedHosts.size()) ? allowedHosts.get(urlIndex) : host;
                        return new Pair<String, String>(key, value);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLiveHost(String host) {
        // False when no router config is set.
        return routerConfig != null && routerConfig.isHostEnabled(host);
    }

    @Override
    public int getFallbackIntervalSeconds() {
        // Zero when no router config is set.
        return routerConfig != null ? routerConfig.getRetryLimit() : 0;
    }

    /**
     * Global switch, checked together with the per-instance routerEnabled flag in getRouteHost.
     */
    private static boolean isRouterConfigEnabled() {
        return routerConfig != null && routerConfig.isRouterEnabled();
    }

    public void setRouterEnabled(boolean routerEnabled) {
        this.routerEnabled = routerEnabled;
    }

    @Override
    public boolean isLiveClientEnabled() {
        // Reports the per-request DNS flag copied from RequestParams.dnsEnabled.
        return dnsEnabled;
    }

    public void setDnsEnabled(boolean dnsEnabled) {
        this.dnsEnabled = dnsEnabled;
    }

    /**
     * Never offline; the traffic and statistics hooks below discard their input.
     */
    @Override
    public boolean isOffline() {
        return false;
    }

    @Override
    public void addTraffic(long elapsedTime) {
    }

    @Override
    public void reportRetryStatistics(RetryStatistics retryCount) {
    }

    @Override
    public void countTraffic() {
    }

    @Override
    public boolean isNetworkLayerEnabled() {
        return true;
    }
}
