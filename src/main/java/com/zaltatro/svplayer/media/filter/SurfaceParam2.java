/*
 * Carries the surface size and fit mode from GlFilterManager to FrameRenderFilter, which keeps its
 * own copy through copyFrom. A null source leaves every field unchanged.
 */
package com.zaltatro.svplayer.media.filter;

public class SurfaceParam2 extends FilterParam {
    public int surfaceWidth;
    public int surfaceHeight;
    public int fitMode = 3;

    public void copyFrom(SurfaceParam2 other) {
        if (null != other) {
            surfaceWidth = other.surfaceWidth;
            surfaceHeight = other.surfaceHeight;
            fitMode = other.fitMode;
        }
    }

    @Override
    public String toString() {
        String toString = "";
        toString += " mSurfaceWidth=" + surfaceWidth;
        toString += " mSurfaceHeight=" + surfaceHeight;
        toString += " mFitMode=" + fitMode;

        return toString;
    }
}
