/*
 * Shows a fixed translucent circle and a ring that grows outward from it while fading. An
 * ObjectAnimator drives the progress property from 100 down to 0 every 1.5 s, restarting forever.
 * startAnimation and stopAnimation act only when the animator's started state needs to change.
 * Each progress update invalidates so onDraw can recompute the ring.
 */
package com.zaltatro.android.app.eq.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 多人麦上麦下麦变动水波
 */
public class MultiRoomGuestWaveView extends View {
    private int progress;
    /**
     * The animator reaches setProgress/getProgress by property name. It is only configured in the
     * constructor and runs once startAnimation is called.
     */
    private ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", 100, 0);
    /**
     * The inner circle's radius is fixed at 80dp whatever the view's size.
     */
    private int radius = DisplayUtils.dip2px(80.0F);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public MultiRoomGuestWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dip2px(1f));

        color = Color.parseColor("#7059ff");

        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(1500);
    }

    public MultiRoomGuestWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void startAnimation() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator.isStarted()) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // This is the largest radius that fits, half the smaller side. The ring grows out to it.
        int wrapR = Math.min(cx, cy);

        // draw inner circle
        int partColor = ColorUtils.setAlphaComponent(color, 153);
        // The inner circle uses a fixed alpha of 153 out of 255.
        paint.setColor(partColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // draw animating ring
        int ringColor = ColorUtils.setAlphaComponent(color, (int) (progress / 100.0f * 153.0f));
        // At progress 100 the ring sits on the inner circle, and at 0 it reaches wrapR. For
        // example, with radius 200, wrapR 300 and progress 25, ringR = 200 + 100*0.75 = 275, and
        // the alpha is 25/100*153 = 38.
        int ringR = radius + (int) ((wrapR - radius) * (1 - progress / 100.0f));
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, ringR, paint);
    }
}
