/*
 * Generic base for audio rows that pairs a data payload with an extra value of a second type and
 * reports view type and span size through RadioItem. Position and timestamp are plain values that
 * callers store and read back.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public abstract class AbstractAudioItem<T, K> implements RadioItem {

    private T data;

    private K extra;

    private int viewType;

    public int position;

    private boolean fullSpan;
    private long timestamp = 0;
    private boolean selected = false;

    public K getExtra() {
        return extra;
    }

    public void setExtra(K extra) {
        this.extra = extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public int getSpanSize() {
        // fullSpan starts false, so the item takes 4 spans until setFullSpan(true) widens it to
        // 12.
        return fullSpan ? 12 : 4;
    }

    public void setFullSpan(boolean fullSpan) {
        this.fullSpan = fullSpan;
    }

}
