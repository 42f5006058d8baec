/*
 * Shows a message bar at the top of a parent ViewGroup: the bar is inflated once, added above its
 * visible place, slid down, held for two seconds, slid back up and removed. Two reusable
 * ValueAnimators drive translationY between -barHeight and 0, and a Handler posts the delayed
 * slide-out. show cancels any slide or pending slide-out and detaches the bar before showing new
 * text, so repeated calls restart the cycle instead of stacking bars.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class SlideTipBar {

    private ViewGroup parent;
    private View tipView = null;
    private ViewGroup.LayoutParams layoutParams = null;
    /**
     * Bar height in pixels, computed once for the class; a translation of minus this value moves
     * the bar fully above its normal position.
     */
    private static final int barHeight = DisplayUtils.dipToPx(37f);
    private TextView messageView = null;

    private ValueAnimator slideInAnimator = null;
    private ValueAnimator slideOutAnimator = null;

    /**
     * Created on the constructing thread, so the posted slide-out runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private final Runnable slideOutRunnable = new Runnable() {
        public void run() {
            //slide back out after the delay.
            slideOut();
        }
    };


    public SlideTipBar(ViewGroup parent) {
        this.parent = parent;
    }

    public void show(String message) {

        // Order matters: cancelling a running slide-in fires onAnimationEnd after
        // onAnimationCancel, which posts the slide-out, so the pending runnable is removed only
        // after this cancel.
        cancelSlideIn();
        handler.removeCallbacks(slideOutRunnable);
        cancelSlideOut();
        // The bar must be detached before attachMessage adds it again, since a view can have only
        // one parent.
        removeView();
        attachMessage(message);
        slideIn();
    }

    public void attachMessage(String message) {

        if(tipView == null){
            // Inflated without a root, so the layout's own layout params are not applied; the
            // params set below give it full width and barHeight.
            tipView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cq6, null);
        }

        if(messageView == null){
            messageView = (TextView)tipView.findViewById(com.zaltatro.common.R.id.tv_message);
        }

        // Null when the layout has no view with that id; the bar is then shown without the new
        // text.
        if(messageView != null){
            messageView.setText(message);
        }

        if(layoutParams == null){
            layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
            tipView.setLayoutParams(layoutParams);
        }
        // Starts hidden above its place so it does not show at full position before the slide-in's
        // first frame.
        tipView.setTranslationY(-barHeight);

        parent.addView(tipView);
    }

    public void removeView() {
        if(parent == null)
            return;
        if(tipView == null)
            return;
        parent.removeView(tipView);
    }

    public void slideIn() {
        if (slideInAnimator == null) {
            slideInAnimator = ValueAnimator.ofInt(-barHeight, 0);
        }
        // The animator is reused across shows, so earlier listeners are removed first; otherwise
        // each show would add another listener and post another slide-out on end.
        slideInAnimator.removeAllUpdateListeners();
        slideInAnimator.removeAllListeners();
        slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translationY = (int) animation.getAnimatedValue();
                if(tipView != null){
                    tipView.setTranslationY(translationY);
                }
            }
        });

        slideInAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Keeps the bar visible for 2000 ms before slideOut runs.
                handler.postDelayed(slideOutRunnable, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide-in detaches the bar at once.
                removeView();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideInAnimator.start();
    }

    public void cancelSlideIn(){
        if(slideInAnimator != null && slideInAnimator.isRunning()){
            slideInAnimator.cancel();
        }
    }

    public void slideOut() {
        if (slideOutAnimator == null) {
            slideOutAnimator = ValueAnimator.ofInt(0, -barHeight);
        }
        slideOutAnimator.removeAllUpdateListeners();
        slideOutAnimator.removeAllListeners();
        slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translationY = (int) animation.getAnimatedValue();
                if(tipView != null){
                    tipView.setTranslationY(translationY);
                }
            }
        });
        slideOutAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar leaves the parent once fully hidden; cancel also triggers end, and
                // removeView on a view no longer attached does nothing.
                removeView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                removeView();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        slideOutAnimator.start();
    }

    public void cancelSlideOut(){
        if(slideOutAnimator != null && slideOutAnimator.isRunning()){
            slideOutAnimator.cancel();
        }
    }

}
