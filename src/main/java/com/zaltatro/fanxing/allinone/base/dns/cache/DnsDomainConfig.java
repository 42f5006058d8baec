/*
 * Holds per-domain settings: custom data types and whether they penalize, a weight, a requested
 * TTL and the fake-domain flag.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache;

public class DnsDomainConfig {
    public int[] dataTypes;
    public String host;
    public boolean dataMinus;       // 是否惩罚
    public float weight;            // 权重参数
    public int ttl;                 // 指定HttpDNS缓存TTL
    public boolean fakeDomain;      // 是否假域名(假域名不需要dns和ping)
}
