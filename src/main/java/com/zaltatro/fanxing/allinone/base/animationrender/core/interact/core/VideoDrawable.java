/*
 * Drawable that paints the current frame of a BitmapFrameLoader through a FrameDrawer, using a
 * frame index and a scale type set from outside. A stopped drawable draws nothing, and the setters
 * request a redraw only when the value changes.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class VideoDrawable extends Drawable {

    private BitmapFrameLoader videoEntity;

    /**
     * Starts true, so nothing is drawn until setStopped(false).
     */
    private boolean stopped = true;

    private int frameIndex = 0;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;

    private FrameDrawer frameDrawer;

    public VideoDrawable(BitmapFrameLoader videoEntity) {
        this.videoEntity = videoEntity;
        this.frameDrawer = new FrameDrawer(videoEntity);
    }

    @Override
    public void draw(Canvas canvas) {
        if (stopped) {
            return;
        }
        if (canvas != null) {
            frameDrawer.draw(canvas, frameIndex, scaleType);
        }
    }

    public void setStopped(boolean stopped) {
        if (this.stopped == stopped) {
            return;
        }
        this.stopped = stopped;
        invalidateSelf();
    }

    /**
     * Alpha and color filters are ignored; FrameDrawer always paints at full alpha.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public void setFrameIndex(int frameIndex) {
        // A repeated index skips invalidateSelf, so a redraw is requested only when the frame
        // changes.
        if (this.frameIndex == frameIndex) {
            return;
        }
        this.frameIndex = frameIndex;
        invalidateSelf();
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public BitmapFrameLoader getVideoEntity() {
        return videoEntity;
    }

}
