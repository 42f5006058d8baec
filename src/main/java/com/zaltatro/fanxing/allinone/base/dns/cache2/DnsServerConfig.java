package com.zaltatro.fanxing.allinone.base.dns.cache2;

/**
 * DNS 服务器配置
 */
public class DnsServerConfig {

    /**
     * DNS 地址
     */
    public String host;

    /**
     * 是否启用该 DNS
     */
    public boolean enabled;

    /**
     * 使用https，缺省使用http
     */
    public boolean useHttps;

    /**
     * Java leaves this at 0 when unset; no default is applied here.
     */
    public int port;

    public float weight;

    /**
     * 测速 IP 列表
     */
    public int[] ipList;
}
