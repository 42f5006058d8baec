/*
 * Carries the domain entry that a resolver result refers to.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.httpdns;

import com.zaltatro.fanxing.allinone.base.dns.weight.DomainKeyInfo;

public class DnsMessage {
	public DomainKeyInfo request;
}
