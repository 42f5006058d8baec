/*
 * Player surface view that, on each layout size change, passes the new width and height to the
 * base view through setContainerDimen. It also notifies one optional listener when the size
 * actually differs from the old one.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.svplayer.api.KuPlayerSurfaceView;

/**
 *
 * 播放器View
 */
public class SvCCPlayViewV3 extends KuPlayerSurfaceView {
    /**
     * 当前view尺寸变化滴回调方法
     */
    private OnSizeChangeListener onSizeChangeListener;

    public SvCCPlayViewV3(Context context) {
        super(context);
    }

    public SvCCPlayViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvCCPlayViewV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base handling runs first, then the container size is pushed even when the size is
        // unchanged.
        super.onSizeChanged(w, h, oldw, oldh);
        // 更新容器尺寸
        setContainerDimen(4, w, h);
        // The listener fires when either the width or the height changes.
        if ((w != oldw || h != oldh) && onSizeChangeListener != null) {
            // On a first layout from 0x0 to 1080x1920, oldw and oldh are 0 and the listener is
            // called; a null listener skips the call.
            onSizeChangeListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    public OnSizeChangeListener getOnSizeChangeListener() {
        return onSizeChangeListener;
    }

    /**
     * Only one listener is held, so a new one replaces the old and null removes it.
     */
    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    public interface OnSizeChangeListener{
        /**
         * 当前view尺寸变化滴回调方法
         * @param w 新的宽
         * @param h 新的高
         * @param oldw 原来的宽
         * @param oldh 原来的高
         */
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }
}
