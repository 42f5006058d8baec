/*
 * Draws three vertical round-capped lines whose top ends rise and fall through an 8-step cycle.
 * Every size derives from unit, which init takes from the rounded screen density and setMutiplier
 * takes from a caller's value. When animated, an Rx interval on an io thread writes phase and
 * posts a redraw, and onDraw reads phase on the UI thread. The timer starts in init, restarts on
 * attach only if it is not running, and stops on detach or through stopAnimation. When not
 * animated, onDraw uses fixed offsets.
 */
package com.zaltatro.android.mv.fanxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MvWaveView extends View {
    private final int color = 0xff71c43e;
    private Paint paint = null;
    private float strokeWidth;
    /**
     * Half of the rounded density, or half the multiplier, and every other dimension is a multiple
     * of it.
     */
    private float unit;
    private float leftLineX;
    private float centerLineX;
    private float rightLineX;
    private int lineHeight;
    private int width;
    /**
     * Current step 0 to 7 of the cycle. It is written from the timer thread and read in onDraw.
     */
    private int phase;
    private boolean animated;
    private Subscription subscription;

    public MvWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MvWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MvWaveView, defStyleAttr, 0);
        // Styleable index 1 is the animated flag, defaulting to true, and index 0 is a phase,
        // defaulting to -1. The TypedArray is recycled once both are read.
        animated = a.getBoolean(1, true);
        int phaseIdx = a.getInt(0, -1);
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, density 3 gives (int)(3.5) = 3, so unit is 1.5. That makes stroke 4.5, the
        // x positions 2.25, 15.75 and 29.25, and lineHeight and width both 33, so the right line's
        // half stroke ends at 31.5, inside the width.
        unit = (int) (1 * dm.density + 0.5) / 2.0f;
        strokeWidth = unit * 3;
        leftLineX = strokeWidth / 2;
        centerLineX = strokeWidth + strokeWidth / 2 + unit * 6;
        rightLineX = strokeWidth * 2 + strokeWidth / 2 + unit * 12;
        lineHeight = (int) (unit * 22);
        width = (int) (unit * 22);
        paint.setStrokeWidth(strokeWidth);
        if (animated) {
            subscription = startAnimation();
        } else {
            phase = phaseIdx;
        }
    }

    /**
     * Recomputes the same geometry as init from the caller's value; the new size takes effect at
     * the next measure and draw pass.
     */
    public void setMutiplier(int multiplier) {
        unit = multiplier / 2.0f;
        strokeWidth = unit * 3;
        leftLineX = strokeWidth / 2;
        centerLineX = strokeWidth + strokeWidth / 2 + unit * 6;
        rightLineX = strokeWidth * 2 + strokeWidth / 2 + unit * 12;
        lineHeight = (int) (unit * 22);
        width = (int) (unit * 22);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setDrawColor(int color) {
        paint.setColor(color);
    }

    /**
     * Ticks every 100 ms, so one 8-phase cycle takes 800 ms. The ticks continue until
     * stopAnimation is called or the view is detached from its window.
     */
    private Subscription startAnimation() {
        return Observable.interval(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // The interval counts 0, 1, 2 and upward, so the remainder cycles the
                        // phase through 0 to 7.
                        phase = (int) (aLong % 8);
                        if (DebugLog.enabled) {
                            DebugLog.debug("unicorn1", "aLong:" + aLong);
                        }
                        // Skips the redraw request while the view or an ancestor is not visible,
                        // though the timer keeps ticking.
                        if (isShown()) {
                            postInvalidate();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void stopAnimation() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            if (DebugLog.enabled) {
                DebugLog.debug("unicorn3", "unsubscribe");
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second timer when the one started in init is still running.
        if (animated && (subscription == null || subscription.isUnsubscribed())) {
            subscription = startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends the io-thread ticks once the view leaves the window;
        // onAttachedToWindow starts them again.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animated) {
            // The offsets of 0, 6 and 2 keep the three lines out of step, so for phase 0 the
            // heights are full, half and half. Each line runs from the bottom at lineHeight up to
            // the computed top y.
            canvas.drawLine(leftLineX, lineHeight, leftLineX, computeLineOffset(phase + 0), paint);
            canvas.drawLine(centerLineX, lineHeight, centerLineX, computeLineOffset(phase + 6), paint);
            canvas.drawLine(rightLineX, lineHeight, rightLineX, computeLineOffset(phase + 2), paint);
        } else {
            canvas.drawLine(leftLineX, lineHeight, leftLineX, computeLineOffset(1), paint);
            canvas.drawLine(centerLineX, lineHeight, centerLineX, computeLineOffset(6), paint);
            canvas.drawLine(rightLineX, lineHeight, rightLineX, computeLineOffset(0), paint);
        }
        if (DebugLog.enabled) {
            DebugLog.debug("unicorn2 ", "onDraw");
        }
    }

    /**
     * Returns the top y of a line. Step 0 gives strokeWidth / 2, the full height with the round
     * cap kept inside the view, and step 4 gives lineHeight, a zero-length line that draws as a
     * dot. The other steps are symmetric around step 4; for example, lineHeight 33 with stroke 4.5
     * at step 2 gives 16.5 + 2.25 = 18.75.
     */
    private float computeLineOffset(int phase) {
        switch (phase % 8) {
            case 0:
                return lineHeight * 0.0f + strokeWidth / 2;
            case 1:
                return lineHeight * 0.25f + strokeWidth / 2;
            case 2:
                return lineHeight * 0.5f + strokeWidth / 2;
            case 3:
                return lineHeight * 0.8f + strokeWidth / 2;
            case 4:
                return lineHeight;
            case 5:
                return lineHeight * 0.8f + strokeWidth / 2;
            case 6:
                return lineHeight * 0.5f + strokeWidth / 2;
            case 7:
                return lineHeight * 0.25f + strokeWidth / 2;
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the size computed from unit.
        setMeasuredDimension(width, lineHeight);
    }
}
