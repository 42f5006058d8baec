/*
 * Parameters TextureCropFilter reads: fitMode selects its sizing rule (default 3, fit to width),
 * and surfaceWidth and surfaceHeight set its output size.
 */
package com.zaltatro.svplayer.media.filter;

public class SurfaceParam extends FilterParam {
    //画面满屏模式
    public int fitMode = 3;
    //采集需要显示的宽度
    public int surfaceWidth;
    //采集需要显示的高度
    public int surfaceHeight;

    /**
     * A null argument is ignored, leaving the current values.
     */
    public void copyFrom(SurfaceParam param) {
        if (param != null) {
            this.fitMode = param.fitMode;
            this.surfaceWidth = param.surfaceWidth;
            this.surfaceHeight = param.surfaceHeight;
        }
    }

    @Override
    public String toString() {
        return " mFitMode=" + fitMode + " mSurfaceHeight=" + surfaceHeight + " mSurfaceWidth=" + surfaceWidth + " mSurfaceHeight=" + surfaceHeight;
    }
}
