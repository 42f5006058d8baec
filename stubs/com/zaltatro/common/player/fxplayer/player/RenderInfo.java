// Stand-in for the native live player's render statistics (the fxplayer native library is not
// available).
package com.zaltatro.common.player.fxplayer.player;

public class RenderInfo {
    public int pullCount;
    public int decodeCount;
    public int renderCount;
    public long[] pullPts = new long[0];
    public long[] pullLocalPts = new long[0];
    public long[] pullPacketSizes = new long[0];
    public long[] decodePts = new long[0];
    public long[] decodeLocalPts = new long[0];
    public long[] renderPts = new long[0];
    public long[] renderLocalPts = new long[0];
}
