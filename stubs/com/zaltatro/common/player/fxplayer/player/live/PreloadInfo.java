// Stand-in for the native live player's preload server entry (the fxplayer native library is not
// available).
package com.zaltatro.common.player.fxplayer.player.live;

public class PreloadInfo {
    public int sid;
    public String[] domain;
    public int poolsize;
    public int bgTimeOut;
    public int liveTime;
    public int pingInterval;
    public boolean onOff;
}
