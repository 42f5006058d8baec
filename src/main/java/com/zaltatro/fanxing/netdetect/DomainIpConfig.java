/*
 * Answers the network layer's RouterConfig questions about DNS, routing and host lists. Most
 * getters forward to HostConfig flags and lists, and a few return fixed values. The primary host
 * is withheld while the Unicom flow mode is active. The class keeps no fields, so every call reads
 * HostConfig afresh.
 */
package com.zaltatro.fanxing.netdetect;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.fanxing.allinone.base.config.RouterConfig;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.util.HostConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 功 能：域名和Ip池配置
 */
public class DomainIpConfig implements RouterConfig {
    @Override
    public boolean isDnsEnabled() {
        return HostConfig.isPollingEnabled();
    }

    @Override
    public String getPrimaryHost() {
        // While UnicomFlowHelper.isFlowActive(false) is true, this returns null instead of the DNS
        // config string.
        return UnicomFlowHelper.isFlowActive(false) ? null : HostConfig.getDnsConfig();
    }

    @Override
    public int getRetryLimit() {
        return 0;
    }

    @Override
    public boolean isRouterEnabled() {
        return HostConfig.isRoutingActive();
    }

    @Override
    public String getRouterTag() {
        return HostConfig.getLoadBalanceConfig();
    }

    @Override
    public String getDefaultHost() {
        // The value is a file path, not a host name: the app's files directory followed by
        // httpdomainipprofile.
        return KGCommonApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "httpdomainipprofile";
    }

    @Override
    public Map<String, List<String>> getIpRoutes() {
        // A route map is given only when HostConfig reports QUIC enabled; otherwise the result is
        // null.
        return HostConfig.isQuicEnabled() ? HostConfig.getHostGroupMembersCopy() : null;
    }

    @Override
    public boolean isHostEnabled(String host) {
        return false;
    }

    @Override
    public String[] getBackupHosts() {
        return new String[0];
    }

    @Override
    public String getFallbackHost() {
        return HostConfig.getProbePath();
    }

    @Override
    public List<String> getAllowedHosts() {
        return HostConfig.getPrimaryHosts();
    }

    @Override
    public List<String> getAllowedPaths() {
        // This passes HostConfig's backup host list through this getter unchanged.
        return HostConfig.getBackupHosts();
    }

    @Override
    public Map<String, String[]> getHeaderRules() {
        return null;
    }

    @Override
    public Map<String, List<DomainProtocolInfo>> getHostRoutes() {
        return HostConfig.getHostStrategies();
    }

    @Override
    public float[] getFloatTable() {
        return null;
    }
}
