package com.zaltatro.svplayer.api;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** What the device's decoders can play, probed once. */
public class SVPlayerUtils {
    private static Boolean hevcSupported;

    /** Whether a decoder for HEVC (H.265) video is on the device. */
    public static synchronized boolean isHevcSupported() {
        if (hevcSupported == null) {
            boolean found = false;
            try {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    if (info.isEncoder()) {
                        continue;
                    }
                    for (String type : info.getSupportedTypes()) {
                        if ("video/hevc".equalsIgnoreCase(type)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            } catch (RuntimeException e) {
                found = false;
            }
            hevcSupported = found;
        }
        return hevcSupported;
    }
}
