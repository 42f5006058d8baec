// Stand-in for the native live player's source description (the fxplayer native library is not
// available).
package com.zaltatro.common.player.fxplayer.player.live;

import com.zaltatro.common.player.fxplayer.player.HttpProxyParam;

public class LiveParam {
    public String path;
    public boolean onlyAudio;
    public int timeout;
    public String dnsAddr;
    public boolean useHardwareDecode;
    public boolean stuckDataSwitch;
    public boolean isWifi;
    public int aStuckTm;
    public int vStuckTm;
    public boolean useOpenGL;
    public int levelCache;
    public int initialCache;
    public int increaseCache;
    public float slowRatio;
    public float showThreshold;
    public int prepareCacheSec;
    public int stuckCacheSec;
    public long sessionId;
    public int preSourceMatchMode;
    public HttpProxyParam httpProxyParam;
}
