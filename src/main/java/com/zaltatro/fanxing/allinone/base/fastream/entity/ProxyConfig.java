/*
 * HTTP proxy settings that ParamConverter copies one-to-one into the player's HttpProxyParam.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

public class ProxyConfig {
    public int proxyType;
    public String spid;
    public String spkey;
    public String host;
    public String phoneNub;
    public String userAgent;
    public String imsi;
    public String proxyIP;
    public int proxyPort;
}
