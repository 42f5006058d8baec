package com.zaltatro.common.business.chiannet.proxy;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;

/** The Telecom plan's proxy: refresh() re-reads whether it may carry traffic, which needs an opened Telecom plan. */
public class ChinanetProxyManager {

    private static final ChinanetProxyManager instance = new ChinanetProxyManager();

    private volatile boolean proxyOn;

    public static ChinanetProxyManager getInstance() {
        return instance;
    }

    public void refresh() {
        proxyOn = UnicomFlowHelper.isTelecomTrafficPkgOpened();
    }
}
