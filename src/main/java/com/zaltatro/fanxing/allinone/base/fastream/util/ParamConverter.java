/*
 * Copies the stream module's own preload and proxy configs into the player library's PreloadInfo
 * and HttpProxyParam, field by field. Each call builds a fresh target object, and arrays are
 * passed by reference.
 */
package com.zaltatro.fanxing.allinone.base.fastream.util;

import com.zaltatro.common.player.fxplayer.player.HttpProxyParam;
import com.zaltatro.common.player.fxplayer.player.live.PreloadInfo;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PreloadConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;

public class ParamConverter {

    /**
     * A null config throws NullPointerException at the first field read. The domains array is
     * shared, not copied, so later edits show in both.
     */
    public static PreloadInfo toPreloadInfo(PreloadConfig config) {
        PreloadInfo preloadInfo = new PreloadInfo();
        preloadInfo.sid = config.sid;
        preloadInfo.domain = config.domains;
        preloadInfo.poolsize = config.poolSize;
        preloadInfo.bgTimeOut = config.bgTimeOut;
        preloadInfo.liveTime = config.liveTime;
        preloadInfo.pingInterval = config.pingInterval;
        preloadInfo.onOff = config.onOff;
        return preloadInfo;
    }

    /**
     * Null input yields null, so callers can pass an unset proxy straight through.
     */
    public static HttpProxyParam toHttpProxyParam(ProxyConfig config) {
        if (config == null) {
            return null;
        }

        HttpProxyParam param = new HttpProxyParam();
        param.proxyType = config.proxyType;
        param.spid = config.spid;
        param.spkey = config.spkey;
        param.host = config.host;
        param.phoneNub = config.phoneNub;
        param.userAgent = config.userAgent;
        param.imsi = config.imsi;
        param.proxyIP = config.proxyIP;
        param.proxyPort = config.proxyPort;
        return param;
    }
}
