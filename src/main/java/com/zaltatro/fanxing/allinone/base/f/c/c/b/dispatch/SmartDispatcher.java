/*
 * Singleton retry dispatcher that builds the retry list from SmartLineManager candidates for
 * allowed hosts and paths. getRetryList takes the first URL and requires that the host filter
 * allows it and that SmartLineManager is enabled. When detect is set, it also requires that no
 * host entity matches. findProtocols applies the path allow-list and asks for candidates using the
 * gateway provider's acknowledged protocol list and the router config's DNS flag. When no
 * candidates come back, the base dispatcher's list is used.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.dispatch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.network.HostFilter;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.network.ProtocolProvider;
import com.zaltatro.common.network.helper.NetworkHelper;
import com.zaltatro.common.network.d.NetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetGateManager;
import com.zaltatro.common.network.retry.RetryDispatcher;
import com.zaltatro.common.network.retry.RetryPolicy;
import com.zaltatro.common.network.retrystatics.RetryStatistics;
import com.zaltatro.fanxing.allinone.base.config.RouterConfig;
import com.zaltatro.fanxing.allinone.base.netprofile.SmartLineManager;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p/>
 * 智能调用分发器，负责决策链路调用顺序
 * <p/>
 */
public class SmartDispatcher extends RetryDispatcher {

    /**
     * Guarded by synchronizing on the set itself. Empty means every path is allowed, and paths are
     * only ever added.
     */
    private final Set<String> allowedPaths = new HashSet<>();
    /**
     * volatile so a config set by configure is visible to request threads; findProtocols reads it
     * once into a local.
     */
    private volatile RouterConfig routerConfig;

    public static SmartDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 配置允许智能调度的接口路径（为空时不限制）以及路由配置
     */
    public void configure(List<String> urlPaths, RouterConfig config) {
        // A null or empty list leaves the existing paths unchanged, but the config is replaced
        // even when null.
        if (urlPaths != null && !urlPaths.isEmpty()) {
            synchronized (allowedPaths) {
                allowedPaths.addAll(urlPaths);
            }
        }
        routerConfig = config;
    }

    @Override
    public RetryStatistics getStatistics(Context context) {
        return super.getStatistics(context);
    }

    @Override
    public void request(NetRequest request, ResponseHandler<Object> handler, NetConfig config) {
        super.request(request, handler, config);
    }

    @Override
    public void request(NetRequest request, NetConfig.Listener listener, NetConfig config) {
        super.request(request, listener, config);
    }

    @Override
    public List<RetryPolicy> getRetryList(List<String> urls, boolean detect, HostFilter filter) {
        // Only the first URL is considered.
        String url = (urls == null || urls.isEmpty()) ? null : urls.get(0);
        List<DomainProtocolInfo> list = null;
        if (!TextUtils.isEmpty(url)) {
            String host = extractHost(url);
            // A null filter turns smart dispatch off for every URL.
            boolean hostAllow = filter != null && !TextUtils.isEmpty(host) && filter.isHostAllowed(host);
            if (hostAllow && SmartLineManager.getInstance().isEnabled()
                    && !(detect && NetworkHelper.findHostEntity(url, filter) != null)) {
                list = findProtocols(url);
            }
        }
        if (list != null && !list.isEmpty()) {
            return buildRetryList(url, list);
        }
        return super.getRetryList(urls, detect, filter);
    }

    private List<DomainProtocolInfo> findProtocols(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = null;
        String path = null;
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
            path = uri.getPath();
        } catch (Throwable ignore) {
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        ProtocolProvider provider = NetGateManager.getProvider();
        // Without a provider or an entity, a null protocol list is passed to getCandidates.
        HostKeyProtocolEntity entity = provider == null ? null : provider.getAckProtocolEntity(host);
        boolean allowed;
        synchronized (allowedPaths) {
            // && binds tighter than ||, so the check is "set empty" or "path present and listed".
            // With {"/a"}, path "/a" is allowed and a null path is not.
            allowed = allowedPaths.isEmpty() || !TextUtils.isEmpty(path) && allowedPaths.contains(path);
        }
        List<DomainProtocolInfo> list = null;
        if (allowed) {
            RouterConfig config = routerConfig;
            list = SmartLineManager.getInstance()
                    .getCandidates(host, entity == null ? null : entity.protocolList, config != null && config.isDnsEnabled());
        }
        return list;
    }

    private List<RetryPolicy> buildRetryList(String url, List<DomainProtocolInfo> protocolInfos) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A null retry policy is passed to each handler.
        return DomainRetryHandler.buildRetries(url, null, protocolInfos);
    }

    private String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String u = null;
        try {
            Uri uri = Uri.parse(url);
            u = (uri == null) ? null : uri.getHost();
        } catch (Throwable ignore) {
        }
        return u;
    }

    /**
     * Holder class, so the instance is created on the first getInstance call under JVM
     * class-initialization locking.
     */
    private static class SingletonHolder {
        static final SmartDispatcher INSTANCE = new SmartDispatcher();
    }
}
