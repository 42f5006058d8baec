package com.zaltatro.common.player.view.surface;

import android.view.SurfaceHolder;

/**
 * The video surface a page handed over (to a full-screen or floating player) and wants back: the
 * surface, its size and whether it was shown. The MV page applies the pending one when it is told
 * to restore its surface, and clears it.
 */
public class SurfaceRestoreInfo {

    /** The surface waiting to be given back; null when none is. */
    public static SurfaceRestoreInfo pending;

    public SurfaceHolder surface;
    public int width;
    public int height;
    public boolean visible;

    public SurfaceRestoreInfo(SurfaceHolder surface, int width, int height, boolean visible) {
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.visible = visible;
    }
}
