package com.zaltatro.common.business.proxy;

/** The events of the carrier plans' proxies. */
public class ProxyEvents {

    /** Posted when the Unicom plan's proxy turns on or off. */
    public static class UnicomProxyEvent {
    }
}
