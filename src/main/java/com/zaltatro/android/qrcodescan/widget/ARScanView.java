/*
 * Draws a scan-line bitmap, stretched to the view width, that slides from the top of the view to
 * its bottom and restarts every 3 seconds. onLayout captures the size and starts the animator the
 * first time the view has a non-zero size. Detaching cancels the animator, and reattaching
 * restarts it with the saved size. Each animator update recomputes dstRect, and onDraw paints the
 * bitmap into it.
 */
package com.zaltatro.android.qrcodescan.widget;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DrawableUtils;

public class ARScanView extends View {
    private Bitmap scanBitmap;
    private Paint paint = new Paint();
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    /**
     * Last non-zero size seen in onLayout; the animation range and the bitmap's stretched width
     * come from these.
     */
    private int lastWidth, lastHeight;
    /**
     * Stops a second animator from starting; while one runs, a size change is recorded but not
     * applied to the sweep range.
     */
    private boolean animating = false;
    private ValueAnimator scanAnimator;

    public ARScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ARScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        scanBitmap = DrawableUtils.decodeBitmap(getContext(), R.drawable.fb3);

        srcRect.set(0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0 &&
                (getWidth() != lastWidth || getHeight() != lastHeight)) {
            lastWidth = getWidth();
            lastHeight = getHeight();
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(scanBitmap, srcRect, dstRect, paint);
    }

    /**
     * The linear interpolator replaces ValueAnimator's default easing, so the line moves at
     * constant speed.
     */
    private void startAnimation() {
        if (animating) return;
        animating = true;

        scanAnimator = ValueAnimator.ofInt(0, lastHeight);
        scanAnimator.setDuration(3000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int y = (int) animation.getAnimatedValue();
                int width = scanBitmap.getWidth();
                int height = scanBitmap.getHeight();
                // Keeps the bitmap's aspect ratio at the view's width, e.g. a 100×10 bitmap in a
                // 500 px wide view is drawn 50 px tall starting at y.
                dstRect.set(0, y, lastWidth, y + lastWidth * height / width);
                postInvalidate();
            }
        });
        scanAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        // Cleared so that onAttachedToWindow can build a fresh animator.
        animating = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lastWidth > 0 && lastHeight > 0) {
            startAnimation();
        }
    }
}
