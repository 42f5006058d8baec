/*
 * Declares the routing settings that RouterNetworkConfig reads through a static instance. The
 * shown code reads only isHostEnabled, getRetryLimit and isRouterEnabled. A null instance counts
 * as disabled, with a retry limit of zero.
 */
package com.zaltatro.fanxing.allinone.base.config;

import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;

import java.util.List;
import java.util.Map;

public interface RouterConfig {
    List<String> getAllowedHosts();

    List<String> getAllowedPaths();

    Map<String, List<DomainProtocolInfo>> getHostRoutes();

    String[] getBackupHosts();

    Map<String, List<String>> getIpRoutes();

    String getDefaultHost();

    String getRouterTag();

    String getPrimaryHost();

    String getFallbackHost();

    boolean isHostEnabled(String value);

    /**
     * 是否采用路由配置
     */
    boolean isRouterEnabled();

    boolean isDnsEnabled();

    int getRetryLimit();

    float[] getFloatTable();

    Map<String, String[]> getHeaderRules();
}
