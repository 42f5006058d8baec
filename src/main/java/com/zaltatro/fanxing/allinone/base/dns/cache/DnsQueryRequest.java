/*
 * Payload of message 10 from queryNextHttpDns, carrying the entry to resolve.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache;

import com.zaltatro.fanxing.allinone.base.dns.domain.DomainInfo;

public class DnsQueryRequest {
    public DomainInfo entry;
}
