/*
 * A mutable holder that carries a single domain name.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache;

public class DnsDomainHolder {
    public String domainName;
}
