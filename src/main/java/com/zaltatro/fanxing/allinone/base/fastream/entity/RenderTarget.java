/*
 * Fixed pairing of an Android Surface with the width and height it is rendered at.
 */
package com.zaltatro.fanxing.allinone.base.fastream.entity;

import android.view.Surface;

public class RenderTarget {
    public final Surface surface;
    public final int width;
    public final int height;

    public RenderTarget(Surface surface, int width, int height) {
        this.surface = surface;
        this.width = width;
        this.height = height;
    }
}
