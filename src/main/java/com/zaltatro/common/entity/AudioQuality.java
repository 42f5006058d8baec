package com.zaltatro.common.entity;

/**
 * The picture quality of an MV file, from the lowest (LE) to the highest (RQ). The value is the
 * number that files and settings keep (a KGFile's quality); the type is the same number.
 */
public enum AudioQuality {
    UNKNOWN(-1, ""), LE(0, "流畅"), SD(1, "标清"), HD(2, "高清"), SQ(3, "超清"), RQ(4, "蓝光");

    private final int value;
    private final String displayName;

    AudioQuality(int value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public int getValue() {
        return value;
    }

    /** The quality as it is stored with a file; the same number as the value. */
    public int getType() {
        return value;
    }

    /** The label shown to the user for this quality. */
    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    /** The quality of this value; UNKNOWN for any other number. */
    public static AudioQuality fromValue(int value) {
        for (AudioQuality q : values()) {
            if (q.value == value) {
                return q;
            }
        }
        return UNKNOWN;
    }

    public static AudioQuality fromType(int type) {
        return fromValue(type);
    }

    public static AudioQuality fromInt(int value) {
        return fromValue(value);
    }
}
