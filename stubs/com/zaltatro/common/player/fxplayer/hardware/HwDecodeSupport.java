// Stand-in for the native live player's hardware decode check (the fxplayer native library is not
// available): no hardware H.264 decoder is offered, and a reported decode error disables it.
package com.zaltatro.common.player.fxplayer.hardware;

public class HwDecodeSupport {
    private static volatile boolean decodeFailed;

    public static boolean supportHwH264Decoder() {
        return false;
    }

    public static boolean canUseHwH264Decoder() {
        return !decodeFailed && supportHwH264Decoder();
    }

    public static void decodeError() {
        decodeFailed = true;
    }
}
