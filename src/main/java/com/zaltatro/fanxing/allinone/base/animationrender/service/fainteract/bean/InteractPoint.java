package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean;

/**
 * A point of an item's path, as fractions of the parent's size, or placed on a listened view
 * when listen names one.
 */
public class InteractPoint {
    /** "start" or "end" on a linear path. */
    public String key;
    public float x;
    public float y;
    public String listen;
    public boolean alwaysListen;
    /** The largest random shift, as a fraction of the parent's width. */
    public float offsetMaxX;
    /** The largest random shift, as a fraction of the parent's height. */
    public float offsetMaxY;
}
