/*
 * Three-dot loading animation in which each dot pulses in scale, with the pulses staggered so they
 * run as a wave. startAnimation builds one AnimatorSet per dot on first use and starts them. Each
 * set restarts itself when it ends, so the loop continues until stopAnimation removes that
 * listener, cancels the sets and drops them. The next start builds new sets.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

/**
 * 正在加载的指示器
 */
public class LoadingPointer extends LinearLayout {
    private View leftDot, middleDot, rightDot;
    /**
     * One set per dot, indexed left to right; null until the first start and again after
     * stopAnimation.
     */
    private AnimatorSet[] dotAnimators;

    public LoadingPointer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bx8, this, true);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(HORIZONTAL);

        leftDot = findViewById(R.id.kt3);
        middleDot = findViewById(R.id.kt4);
        rightDot = findViewById(R.id.kt5);
    }

    public void startAnimation() {
        if (DebugLog.isDebug)
            DebugLog.log("kg_miniapp", "startAnimation");

        if (dotAnimators == null) {
            dotAnimators = new AnimatorSet[3];
            dotAnimators[0] = createDotAnimator(leftDot);
            dotAnimators[1] = createDotAnimator(middleDot);
            dotAnimators[2] = createDotAnimator(rightDot);
        }
        for (int i = 0; i < 3; i++) {
            // Delays of 0, 360 and 720 ms apply only to the first run, because each restart clears
            // the delay. The dots then keep that phase shift as they cycle every 1000 ms.
            dotAnimators[i].setStartDelay(i * 360);
        }
        for (int i = 0; i < 3; i++) {
            dotAnimators[i].start();
        }
    }

    private AnimatorSet createDotAnimator(View dotView) {
        // Both axes go 0.5 → 1.0 → 0.5 over the set's 1000 ms, so a dot reaches full size at the
        // midpoint and ends at the half size it started from. This lets the restart continue
        // without a jump.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(dotView, "ScaleX", 0.5f, 1.0f, 0.5f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(dotView, "ScaleY", 0.5f, 1.0f, 0.5f);

        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.setDuration(1000);
        scaleSet.playTogether(scaleXAnim, scaleYAnim);
        scaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from the end callback makes an endless loop; the delay is cleared so
                // only the first run is staggered.
                animation.setStartDelay(0);
                animation.start();
            }
        });
        return scaleSet;
    }

    public void stopAnimation() {
        if (DebugLog.isDebug)
            DebugLog.log("kg_miniapp", "stopAnimation");
        if (dotAnimators != null) {
            for (int i = 0; i < 3; i++) {
                // used to remove onAnimationEnd callback
                dotAnimators[i].removeAllListeners();
                // Animator.cancel also reports an end to listeners, so they are removed first;
                // otherwise the end callback would restart the set right after it was cancelled.
                dotAnimators[i].cancel();
                dotAnimators[i] = null;
            }
            dotAnimators = null;
        }
    }
}
