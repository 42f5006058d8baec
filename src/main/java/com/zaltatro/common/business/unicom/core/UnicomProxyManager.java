package com.zaltatro.common.business.unicom.core;

import android.content.Context;

import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.util.UnicomSimUtils;
import com.zaltatro.flow.SimInfo;

/**
 * Puts the Unicom plan's proxy on or off for the SIM: on only for a ready Unicom SIM whose plan
 * allows the proxy, which this build's plan state never does (UnicomFlowHelper).
 */
public class UnicomProxyManager {

    private static volatile UnicomProxyManager instance;

    private boolean proxyOn;

    private UnicomProxyManager() {
    }

    public static UnicomProxyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UnicomProxyManager.class) {
                if (instance == null) {
                    instance = new UnicomProxyManager();
                }
            }
        }
        return instance;
    }

    public synchronized void apply(SimInfo simInfo) {
        proxyOn = simInfo != null && simInfo.ready && UnicomSimUtils.isUnicomSim(simInfo.operator)
                && UnicomFlowHelper.canUseProxy();
    }

    public synchronized boolean isProxyOn() {
        return proxyOn;
    }
}
