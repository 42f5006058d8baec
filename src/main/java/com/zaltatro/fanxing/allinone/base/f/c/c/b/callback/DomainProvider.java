package com.zaltatro.fanxing.allinone.base.f.c.c.b.callback;

import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;

import java.util.List;

/**
 * <p/>
 * 域名及其协议配置的提供者
 * <p/>
 */
public interface DomainProvider {
    /**
     * 配置域名列表【domain】
     *
     * @param domains 域名列表
     */
    void setDomains(List<String> domains);

    /**
     * 配置各域名的协议列表【protocol】
     *
     * @param protocols 域名+协议列表集合
     */
    void setProtocols(List<List<DomainProtocolInfo>> protocols);

    /**
     * 获得当前已配置的服务域名
     *
     * @return 服务域名
     */
    List<String> getDomains();
}
