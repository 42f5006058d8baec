package com.zaltatro.common.config.audio.quality;

import com.zaltatro.common.entity.AudioQuality;

/** The quality field of a play report: the name of the quality whose value is given, "" for none. */
public class SbrFormatter {

    public static String format(int qualityValue) {
        AudioQuality quality = AudioQuality.fromValue(qualityValue);
        return quality == null ? "" : quality.getName();
    }
}
