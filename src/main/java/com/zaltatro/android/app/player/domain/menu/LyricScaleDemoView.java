package com.zaltatro.android.app.player.domain.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * A sample lyric line in the lyric menu that shows what the highlight zoom does: while the demo
 * runs the line grows to {@link #MAX_SCALE} and shrinks back, over and over, the way the line
 * being sung does on the lyric page. Stopping puts it back at its normal size.
 */
public class LyricScaleDemoView extends TextView {

    private static final float MAX_SCALE = 1.2f;
    private static final long HALF_CYCLE_MS = 800L;

    private ValueAnimator animator;

    public LyricScaleDemoView(Context context) {
        this(context, null);
    }

    public LyricScaleDemoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricScaleDemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        if (TextUtils.isEmpty(getText())) {
            setText("歌词放大效果预览");
        }
    }

    public boolean isDemoRunning() {
        return animator != null && animator.isRunning();
    }

    public void startDemo() {
        if (isDemoRunning()) {
            return;
        }
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);
        animator = ValueAnimator.ofFloat(1f, MAX_SCALE);
        animator.setDuration(HALF_CYCLE_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        animator.start();
    }

    public void stopDemo() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopDemo();
        super.onDetachedFromWindow();
    }
}
