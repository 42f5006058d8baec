package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean;

import java.util.List;

/**
 * One animated item of an interactive animation: a frame sequence (from dirPath, or from each of
 * its multiResDir sub-folders), how it plays ("single", "loop" or "combo") and where it moves.
 * Sizes are fractions of the parent's width and height.
 */
public class InteractAnimationItem {
    public String key;
    /** "single", "loop" or "combo". */
    public String type;
    public String dirPath;
    public List<String> multiResDir;
    /** "random" picks one of the sequences at each play. */
    public String playOrder;
    public int imageFileMaxLength;
    public int fps;
    public int frames;
    public int repeatStartFrame;
    public float width;
    public float height;
    /** When above 0, the width is the height times this. */
    public float widthScaleByHeight;
    /** When above 0, the height is the width times this. */
    public float heightScaleByWidth;
    /** The key of a listened view whose size sets this item's size. */
    public String sizeListen;
    public float sizeListenScale;
    public boolean alwaysListen;
    public boolean mergePlay;
    /** Seconds between two plays of this key. */
    public float offset;
    public Path path;

    /** How the item moves: "point" stays at its first point, "linear" goes from "start" to "end". */
    public static class Path {
        public String type;
        public List<InteractPoint> points;
        /** Milliseconds of a "linear" move. */
        public long duration;
    }
}
