/*
 * Public fields for an animation's width, height, frame count, fps, start frame and name, with no
 * logic.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

public class FrameInfo2 {
    public int width;
    public int height;
    public int frameCount;
    public int fps;
    public int startFrame;
    public String name;//动画名字
}
