package com.zaltatro.common.webviewproxy.proxy.flowcontrol;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** Whether the web pages' traffic goes through the carrier plan's proxy; re-read when the network changes. */
public class FlowControlManager {

    private static final FlowControlManager instance = new FlowControlManager();

    private volatile boolean proxyEnabled;

    public static FlowControlManager getInstance() {
        return instance;
    }

    public void onNetworkChanged() {
        proxyEnabled = UnicomFlowHelper.canUseProxy();
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }
}
