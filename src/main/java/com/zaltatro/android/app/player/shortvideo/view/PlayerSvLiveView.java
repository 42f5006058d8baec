/*
 * A GL texture view set up for a translucent surface, whose measured size can be forced to one of
 * two fixed dp sizes by setMode. Until setMode is called, width and height are zero and the
 * superclass measurement stands.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.widget.GLTextureView;

/**
 * 可按模式切换固定尺寸的GL播放View
 */
public class PlayerSvLiveView extends GLTextureView {

    /**
     * 背景透明，已配置
     */
    public PlayerSvLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Requests an OpenGL ES 2 context with 8-bit red, green, blue and alpha, 16-bit depth and
        // no stencil. The alpha channel, together with setOpaque(false), lets what is behind show
        // through.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setOpaque(false);
    }

    /**
     * @param mode 1时使用65x50的尺寸，其他值使用50x79的尺寸
     */
    public void setMode(int mode) {
        if (mode == 1) {
            width = DisplayUtils.dp2pxGlobal(65f);
            height = DisplayUtils.dp2pxGlobal(50f);
        } else {
            width = DisplayUtils.dp2pxGlobal(50f);
            height = DisplayUtils.dp2pxGlobal(79f);
        }
        // Needed so that onMeasure runs again and applies the new size.
        requestLayout();
    }

    private boolean sizeEnabled = true;
    private int width;
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sizeEnabled && width != 0 && height != 0) {
            // Replaces the superclass result whatever measure specs the parent passed.
            setMeasuredDimension(width, height);
        }
    }
}
