/*
 * Tags a frame with timestamp, key-frame flag and a sequential id counted from 1.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

public class FrameTag {
    private static int idCounter = 0;
    public int id;
    public long timestamp;
    public boolean keyFrame;

    public FrameTag(long timestamp, boolean keyFrame) {
        // The class lock keeps concurrent constructors from sharing an id.
        synchronized (FrameTag.class) {
            id = ++idCounter;
        }
        this.timestamp = timestamp;
        this.keyFrame = keyFrame;
    }
}
