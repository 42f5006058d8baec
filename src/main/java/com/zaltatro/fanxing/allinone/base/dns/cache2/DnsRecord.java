package com.zaltatro.fanxing.allinone.base.dns.cache2;

/**
 * DNS 记录
 */
public class DnsRecord {

    /**
     * domain name
     */
    public String hostname;
    /**
     * IP address
     */
    public String ip;
    /**
     * TTL
     */
    public int ttl;
    /**
     * Priority
     */
    public int priority;

}
