/*
 * Draws a white stroked rounded rectangle with a fixed size of 64dp by 18.5dp at the view's
 * top-left. hideWave hides the view, tears down any animator and always unsubscribes the held
 * subscription. Detaching from the window runs hideWave.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtils;

import rx.Subscription;

public class SvTopWaveView extends View {
    private RectF bounds;
    private Paint paint;
    private float strokeWidth = 0;
    private ValueAnimator animator;
    private Subscription subscription;

    /**
     * Declared but not read by the drawing code here.
     */
    final float maxAngle = 178.5F;
    int gap = DisplayUtils.toPx(3);
    int cornerRadius = DisplayUtils.toPx(6.5f);

    private final int startX = 0;
    private final int startY = 0;
    private final int width = DisplayUtils.toPx(64);
    private final int height = DisplayUtils.toPx(18.5f);

    public SvTopWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvTopWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bounds = new RectF(startX, startY, width, height);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds grow outward by strokeWidth while the paint uses twice that width. Because a
        // stroke is centred on its path, its inner edge lands on the base rectangle. For example,
        // with 2 the bounds start at -2 and the 4-wide stroke covers -4 to 0.
        bounds.left = startX - strokeWidth;
        bounds.top = startY - strokeWidth;
        bounds.right = width + strokeWidth;
        bounds.bottom = height + strokeWidth;
        paint.setStrokeWidth(strokeWidth * 2);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    public void hideWave() {
        // Animator teardown runs only while visible, but the unsubscribe below always runs.
        if (getVisibility() == View.VISIBLE) {
            setVisibility(GONE);
            clearAnimation();
            if (animator != null) {
                // Listeners are removed before cancel so that the cancel and end callbacks reach
                // none of them.
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.cancel();
                animator = null;
            }
        }
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideWave();
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
    }
}
