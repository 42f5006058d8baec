/*
 * Plain holder for one frame's size, stride, rotation, timestamp, flags and payload.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

public class FrameInfo2 {
    public int flags;
    public int width;
    public int height;
    public Object data;
    public long pts;
    public int stride;
    public int rotation;
}
