package com.zaltatro.android.app.lyrics_video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * The bar of a long upload or export whose real progress comes late or in steps: startProgress
 * moves it on its own towards a stage (60 over 20 seconds, say) while nothing is reported, and
 * setProgress puts the reported progress in; the bar never moves back while a stage runs. reset
 * stops the stage and empties the bar.
 */
public class StageProgressView extends ProgressBar {
    private ValueAnimator stageAnimator;

    public StageProgressView(Context context) {
        this(context, null);
    }

    public StageProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public StageProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
        setMax(100);
    }

    /** Moves the bar from where it is to target (of 100) over durationMs, unless reported progress passes it first. */
    public void startProgress(int target, long durationMs) {
        cancelStage();
        int from = getProgress();
        if (target <= from) {
            return;
        }
        stageAnimator = ValueAnimator.ofInt(from, Math.min(target, getMax()));
        stageAnimator.setDuration(Math.max(0L, durationMs));
        stageAnimator.setInterpolator(new LinearInterpolator());
        stageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                if (value > getProgress()) {
                    StageProgressView.super.setProgress(value);
                }
            }
        });
        stageAnimator.start();
    }

    /** The reported progress (of 100); lower than what a running stage shows already, it is kept for later. */
    @Override
    public synchronized void setProgress(int progress) {
        if (stageAnimator != null && stageAnimator.isRunning()) {
            if (progress <= getProgress()) {
                return;
            }
            cancelStage();
        }
        super.setProgress(progress);
    }

    /** Stops a running stage and empties the bar. */
    public void reset() {
        cancelStage();
        super.setProgress(0);
    }

    private void cancelStage() {
        if (stageAnimator != null) {
            stageAnimator.cancel();
            stageAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelStage();
        super.onDetachedFromWindow();
    }
}
