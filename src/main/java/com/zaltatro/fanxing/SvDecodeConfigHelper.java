package com.zaltatro.fanxing;

import com.zaltatro.fanxing.allinone.base.common.utils.CodecChecker;

/**
 * How the short videos are decoded: with the platform's hardware decoder where the device has one
 * for H.264 video at 720p, else with the player's software decoder. The device is probed once;
 * init() does it early, off the main thread.
 */
public class SvDecodeConfigHelper {
    private static final SvDecodeConfigHelper INSTANCE = new SvDecodeConfigHelper();

    private volatile Boolean hardwareDecode;

    public static SvDecodeConfigHelper getInstance() {
        return INSTANCE;
    }

    private SvDecodeConfigHelper() {
    }

    /** Probes the device's decoders in the background, so that the first video need not wait. */
    public void init() {
        if (hardwareDecode != null) {
            return;
        }
        Thread probe = new Thread(new Runnable() {
            @Override
            public void run() {
                isHardwareDecode();
            }
        }, "SvDecodeProbe");
        probe.setDaemon(true);
        probe.start();
    }

    /** Whether the short videos go to the hardware decoder. */
    public boolean isHardwareDecode() {
        Boolean result = hardwareDecode;
        if (result == null) {
            result = CodecChecker.isAvcSizeSupported(1280, 720);
            hardwareDecode = result;
        }
        return result;
    }

    /** Whether the short videos fall back to the software decoder. */
    public static boolean isSoftDecode() {
        return !getInstance().isHardwareDecode();
    }

    /** Whether the device can decode the short videos well enough to play them in a list. */
    public static boolean isDecodeSupported() {
        return getInstance().isHardwareDecode();
    }
}
