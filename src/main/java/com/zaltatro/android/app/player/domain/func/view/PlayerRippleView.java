/*
 * Draws white rings that grow outward from a centre point and fade as they widen, and keeps
 * redrawing itself on a fixed delay. On the first onDraw the geometry comes from the width: the
 * base radius and both centre coordinates are set to half of it. Each frame drawRipples moves the
 * shared offset forward by one pixel and wraps it. onDraw then posts a delayed postInvalidate to
 * the main thread, which triggers the next frame.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.ThreadUtils;

public class PlayerRippleView extends View {
    /**
     * Ring count must stay above zero, because drawRipples divides maxOffset by it.
     */
    private int rippleCount = 2;
    /**
     * Peak ring alpha on the 0 to 255 scale; a ring gets it only at radius zero.
     */
    private int maxAlpha = 38;
    // 圆的坐标
    private float centerX;
    private float centerY;

    // 首次绘制初始半径
    private int baseRadius;

    // 圆环的最大距离
    private int maxOffset;

    /**
     * Once true, onDraw no longer reads the width, so a size change after the first frame leaves
     * the geometry as it was.
     */
    private boolean initialized = false;

    /**
     * Delay in milliseconds between one frame and the next invalidate.
     */
    private long drawInterval = 30;

    public PlayerRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerRippleView(Context context) {
        super(context);
    }

    public PlayerRippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRippleNum(int rippleNum) {
        this.rippleCount = rippleNum;
    }

    public void setDrawInterval(long drawInterval) {
        this.drawInterval = drawInterval;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 100 gives radius 50, so baseRadius is 50, the centre is (50, 50), and
        // maxOffset becomes 50 if it was never set.
        if (!initialized) {
            int width = getWidth();
            int radius = width / 2;
            initRipple(0, radius);
            setCenter(radius, radius);
        }
        drawRipples(canvas);
        // Every draw schedules another invalidate, so the loop runs for as long as the view keeps
        // being drawn.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, drawInterval);
    }

    // 位移量
    private float offset = 0;

    private int rippleStep = 0;

    public void initRipple(int offset, int radius) {
        this.offset = offset;
        this.baseRadius = radius;
        // A value passed to setMaxOffset before the first draw is kept; only zero is replaced by
        // the radius.
        if (maxOffset == 0) {
            maxOffset = radius;
        }
        initialized = true;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void advanceOffset() {
        offset += 1;
    }

    /**
     * 圆环中心坐标点
     */
    public void setCenter(float cx, float cy) {
        centerX = cx;
        centerY = cy;

    }

    public void drawRipples(Canvas canvas) {
        advanceOffset();
        // Integer division: maxOffset 50 with 2 rings gives step 25, so the offset cycles 1 to 25
        // and the rings sit at offset and offset + 25.
        int step = maxOffset / rippleCount;

        if (offset > step) {
            // Wraps to 1 rather than 0, so the smallest ring never has zero width.
            offset = 1;
        }

        for (int i = 0; i < rippleCount; i++) {
            // 圆的半径
            float radius = offset + i * step;
            // 透明度，我们认为改标径值越大越透明
            float alpha = maxAlpha * (1 - radius / maxOffset);
            if (alpha < 0) {
                alpha = 0;
            }
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) alpha);
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on a circle of radius baseRadius + radius, so it covers
            // baseRadius out to baseRadius + 2 × radius and always starts at the base circle.
            paint.setStrokeWidth(2 * radius);
            canvas.drawCircle(centerX, centerY, baseRadius + radius, paint);
        }

    }
}
