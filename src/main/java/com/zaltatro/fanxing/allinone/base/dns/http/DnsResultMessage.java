/*
 * Payload of message 11, whose ips holds the resolved addresses, and of message 12, whose ips is
 * left null.
 */
package com.zaltatro.fanxing.allinone.base.dns.http;

import com.zaltatro.fanxing.allinone.base.dns.domain.DomainInfo;

public class DnsResultMessage {
    public DomainInfo entry;
    public String[] ips;
}
