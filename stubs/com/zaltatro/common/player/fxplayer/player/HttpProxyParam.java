// Stand-in for the native live player's HTTP proxy settings (the fxplayer native library is not
// available).
package com.zaltatro.common.player.fxplayer.player;

public class HttpProxyParam {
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
