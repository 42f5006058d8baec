package com.zaltatro.framework.netmusic.entity;

/**
 * A counted set of ids, such as the radio channels a banner lists: the total the server counts
 * and the ids it sent.
 */
public class ValueSet {
    private int count;
    private int[] values;

    public void setCount(int count) {
        this.count = count;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public int getCount() {
        return count;
    }

    /** The ids sent, such as the program albums of a radio banner; empty when none came. */
    public int[] getAlbumIds() {
        return values == null ? new int[0] : values;
    }
}
