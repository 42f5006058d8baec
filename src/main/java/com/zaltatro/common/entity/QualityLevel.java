package com.zaltatro.common.entity;

/**
 * The sound quality of a song's file, by level: low, standard (128 kbps), highest (320 kbps) and
 * super (lossless). The value is the level that settings and the config keep (1 to 4).
 */
public enum QualityLevel {
    QUALITY_NONE(0), QUALITY_LOW(1), QUALITY_STANDARD(2), QUALITY_HIGHEST(3), QUALITY_SUPER(4);

    private final int value;

    QualityLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The level as it is stored with a file or setting; the same number as the value. */
    public int getType() {
        return value;
    }

    /** The quality of the level; QUALITY_NONE for an unknown one. */
    public static QualityLevel fromValue(int value) {
        for (QualityLevel q : values()) {
            if (q.value == value) {
                return q;
            }
        }
        return QUALITY_NONE;
    }

    /** The quality of a file of this bit rate (kbps). */
    public static QualityLevel fromBitrate(int bitrate) {
        if (bitrate <= 0) {
            return QUALITY_NONE;
        } else if (bitrate < 128) {
            return QUALITY_LOW;
        } else if (bitrate < 320) {
            return QUALITY_STANDARD;
        } else if (bitrate <= 320) {
            return QUALITY_HIGHEST;
        }
        return QUALITY_SUPER;
    }
}
