/*
 * Sizes an image view from a resize mode, a source area and a frame's width and height.
 * applyResizeMode caches its inputs, turns the frame's aspect ratio and the source size into
 * viewWidth and viewHeight, and requests a new layout. onMeasure then reports those numbers as the
 * view's size. Until a call has produced nonzero sizes, measuring is left to the parent class.
 */
package com.zaltatro.fanxing.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;

/**
 * 显示短视频首帧imageview
 */
public class FirstFrameImageView extends KGImageView {
    /**
     * Last inputs to applyResizeMode. Together with mode they let a repeated call with the same
     * values return early without a relayout.
     */
    private int sourceWidth;
    private int sourceHeight;
    private int frameWidth;
    private int frameHeight;
    private int mode;
    /**
     * Size computed by applyResizeMode. Zero means none yet, and onMeasure then keeps the normal
     * measurement.
     */
    private int viewWidth;
    private int viewHeight;
    private Paint paint;
    private boolean useFixedSize = true;

    public FirstFrameImageView(Context context) {
        super(context);
        initPaint();
    }

    public FirstFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FirstFrameImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.fx_black));
    }

    /**
     * 根据自适应模式和宽高比计算控件尺寸并重新布局
     */
    public void applyResizeMode(int mode, int sourceWidth, int sourceHeight, int frameWidth, int frameHeight) {
        // A call whose values are all unchanged does nothing. Since the fields start at zero, a
        // first call with mode 0 and all sizes 0 also returns here.
        if (mode == this.mode && sourceWidth == this.sourceWidth &&
                this.sourceHeight == sourceHeight && this.frameWidth == frameWidth && this.frameHeight == frameHeight) {
            return;
        }
        this.mode = mode;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        float sourceRatio = (float) sourceWidth / sourceHeight;
        float frameRatio = (float) frameWidth / frameHeight;
        // A mode outside 1 to 4 matches no case, so viewWidth and viewHeight keep their previous
        // values.
        switch (this.mode) {
            case 1:
                // Mode 1 fits the whole frame inside the source area. For example, a 1080x1920
                // source and a frame ratio of 2.0 keep the width at 1080 and set the height to
                // 540.
                if (frameRatio > sourceRatio) {//模式1，便选择最长的一条边作为满屏的方向
                    this.viewWidth = sourceWidth;
                    this.viewHeight = (int) (sourceWidth / frameRatio);
                } else {
                    this.viewHeight = sourceHeight;
                    this.viewWidth = (int) (sourceHeight * frameRatio);
                }
                break;
            // Mode 3 always matches the source width and lets the height follow the ratio, which
            // can exceed the source height.
            case 3:
                this.viewWidth = sourceWidth;
                this.viewHeight = (int) (sourceWidth / frameRatio);
                break;
            case 2:
                // Mode 2 covers the whole source area, so one side overflows. A frame wider in
                // ratio than the source keeps the source height and grows past the source width.
                if (frameRatio > sourceRatio) {
                    this.viewHeight = sourceHeight;
                    this.viewWidth = (int) (frameRatio * sourceHeight);
                } else {
                    this.viewHeight = (int) (sourceWidth / frameRatio);
                    this.viewWidth = sourceWidth;
                }
                break;
            case 4:
                // Example: a 1080x1920 source and a frame ratio of 0.625 first give a height of
                // 1728. The 192px gap is under 384, a fifth of 1920, so the size switches to 1920
                // high and 1200 wide.
                if (frameRatio > sourceRatio) {//先短边满屏
                    this.viewWidth = sourceWidth;
                    this.viewHeight = (int) (sourceWidth / frameRatio);
                    float maxValid = sourceHeight / 5f;//超出部分最多砍掉20%
                    if (sourceHeight - this.viewHeight < maxValid) {
                        this.viewHeight = sourceHeight;
                        this.viewWidth = (int) (sourceHeight * frameRatio);
                    }
                } else {
                    this.viewHeight = sourceHeight;
                    this.viewWidth = (int) (sourceHeight * frameRatio);
                    float maxValid = sourceWidth / 5f;//超出部分最多砍掉20%
                    if (sourceWidth - this.viewWidth < maxValid) {
                        this.viewWidth = sourceWidth;
                        this.viewHeight = (int) (sourceWidth / frameRatio);
                    }
                }
                break;
        }
        //差值在1px以内时取原尺寸
        if (Math.abs(this.viewWidth - sourceWidth) <= 1) {
            this.viewWidth = sourceWidth;
        }
        if (Math.abs(this.viewHeight - sourceHeight) <= 1) {
            this.viewHeight = sourceHeight;
        }
        Log.e("SVResize", " mViewWidth =" + this.viewWidth + "  mViewHeight=" + this.viewHeight + " url=" + getTag());
        // Makes onMeasure run again so the new sizes take effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the computed size overrides whatever the measure specs
        // allowed.
        if (useFixedSize && this.viewWidth != 0 && this.viewHeight != 0) {
            setMeasuredDimension(this.viewWidth, this.viewHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
