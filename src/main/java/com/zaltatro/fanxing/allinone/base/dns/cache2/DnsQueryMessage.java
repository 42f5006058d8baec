/*
 * Carries the domain entry posted with handler message 10.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache2;

import com.zaltatro.fanxing.allinone.base.dns.weight.DomainKeyInfo;

public class DnsQueryMessage {
    public DomainKeyInfo domain;
}
