/*
 * Builds and runs the entrance sequence for the classify panel. An optional fade of the tab view
 * comes first, then a pop-in of the try view, then a shrink of the scale view alongside a bounce
 * of the bottom view, and finally an expand of the classify view. Child views are found once by id
 * on the first panel passed in and cached in fields. The set's start listener hides the pieces
 * that animate in, and each child animator's own listeners reveal them. The end action runs when
 * the expand finishes; cancel stops the set and drops both the set and the end action.
 */
package com.zaltatro.android.app.fanxing.live.head;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

public class ClassifyPanelAnimator {

    private View tryView;
    private View bottomView;
    private View classifyView;
    private View scaleView;
    private AnimatorSet animatorSet;
    private Runnable endAction;

    void playAnimations(View fadeView, View panelView, View dotView, Runnable endAction) {
        // Stored before the null checks, so even an early return replaces the previous end action.
        this.endAction = endAction;
        if (panelView == null || dotView == null) {
            return;
        }

        // Views are cached on first use, so later calls with a different panel still animate the
        // first panel's children.
        if (tryView == null) {
            tryView = panelView.findViewById(R.id.hn1);

        }

        if (classifyView == null) {
            classifyView = panelView.findViewById(R.id.hn0);
        }

        if (scaleView == null) {
            scaleView = panelView.findViewById(R.id.hn3);
        }

        if (bottomView == null) {
            bottomView = panelView.findViewById(R.id.hn4);
        }

        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }
        // The reused set is cancelled and stripped of its listeners before new animators are
        // attached.
        animatorSet.cancel();
        animatorSet.removeAllListeners();


        Animator fadeOut = fadeOut(fadeView);
        Animator popIn = popIn(tryView);

        Animator shrink = shrink(scaleView);
        Animator bounce = bounce(bottomView);
        Animator expand = expand(classifyView);
        // If any required child is missing, nothing starts, so the end action never runs and the
        // panel stays as it was.
        if (popIn == null || shrink == null || bounce == null || expand == null) {
            return;
        }
        // With a fade view, the pop-in follows the 500 ms fade; without one, it waits a 200 ms
        // delay instead.
        if (fadeOut != null) {
            animatorSet.play(fadeOut).before(popIn);
        } else {
            animatorSet.play(popIn).after(200);
        }
        // shrink waits for the pop-in to end and also for a 1000 ms delay counted from the start
        // of the set. bounce starts together with shrink, and expand follows shrink. Example with
        // a fade view: pop-in ends at 1000 ms, shrink runs to 1300 ms, bounce to 2000 ms and
        // expand to 2100 ms.
        animatorSet.play(popIn).before(shrink);
        animatorSet.play(shrink).after(1000);
        animatorSet.play(shrink).with(bounce);
        animatorSet.play(shrink).before(expand);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // At start the panel and dot show and the scale view is visible so it can be
                // shrunk. The try, bottom and classify views stay invisible until their own
                // animators reveal them.
                panelView.setVisibility(View.VISIBLE);
                dotView.setVisibility(View.VISIBLE);
                if (fadeView != null) {
                    fadeView.setVisibility(View.VISIBLE);
                }
                tryView.setVisibility(View.INVISIBLE);
                scaleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.INVISIBLE);
                classifyView.setVisibility(View.INVISIBLE);
                if (DebugLog.isDebug) {
                    DebugLog.log("REQ-9317_test", "onAnimationStart");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // classifyView is left to the expand listener, which makes it visible; the scale
                // view ends hidden after shrinking.
                panelView.setVisibility(View.VISIBLE);
                dotView.setVisibility(View.VISIBLE);
                tryView.setVisibility(View.VISIBLE);
                scaleView.setVisibility(View.INVISIBLE);
                bottomView.setVisibility(View.VISIBLE);

                // Reports the button as shown each time a full sequence ends.
                ClassifyAlertManager.getInstance().reportButtonShow();

                if (DebugLog.isDebug) {
                    DebugLog.log("REQ-9317_test", "onAnimationEnd");
                }
            }
        });

        animatorSet.start();
    }

    private Animator fadeOut(final View panelView) {

        if (panelView == null) {
            return null;
        }

        // After the fade, the view is hidden and its alpha restored to 1, so making it visible
        // again shows it fully opaque.
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(panelView, "alpha",
                1f, 0f);
        fadeOutAnimator.setDuration(500L);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                panelView.setVisibility(View.INVISIBLE);
                panelView.setAlpha(1f);
            }
        });

        return fadeOutAnimator;
    }


    private Animator popIn(final View view) {

        if (view == null) {
            return null;
        }
        // A pivot at the bottom centre makes the view grow upward from its bottom edge. Before
        // measurement the sizes are 0, so the pivot falls at the top-left corner.
        view.setPivotX(view.getMeasuredWidth() / 2.0f);
        view.setPivotY(view.getMeasuredHeight() / 1.0f);

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        objectAnimator.setDuration(500);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }
        });

        return objectAnimator;
    }

    private Animator bounce(final View view) {

        if (view == null) {
            return null;
        }

        // The bounce interpolator runs across the 0.8, 1.2, 1.0 keyframes. The end listener pins
        // the scale back to exactly 1.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f, 1.0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.setDuration(1000);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        });

        return objectAnimator;
    }

    private Animator shrink(final View view) {

        if (view == null) {
            return null;
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        objectAnimator.setDuration(300);

        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scale is reset to 1 after hiding, so the view is full size if it is shown again.
                view.setVisibility(View.INVISIBLE);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        });


        return objectAnimator;
    }

    private Animator expand(final View view) {

        if (view == null) {
            return null;
        }
        int mWidth = view.getMeasuredWidth();
        int mHeight = view.getMeasuredHeight();

        // A pivot at the bottom-right corner makes the view grow leftward and upward. Width starts
        // at 0.4 and height at 0.8 of full size.
        view.setPivotX(mWidth);
        view.setPivotY(mHeight);

        float sX = 0.4f;
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", sX, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        objectAnimator.setDuration(800);
        objectAnimator.setInterpolator(new BounceInterpolator());


        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
                view.setScaleY(1.0f);
                view.setScaleX(1.0f);
                // Reads the endAction field when the expand ends, so it runs the action of the
                // latest playAnimations call.
                endAction.run();
            }
        });

        return objectAnimator;
    }

    public void cancel() {
        if (animatorSet != null) {
            // Dropping the set makes the next playAnimations build a fresh one.
            animatorSet.cancel();
            animatorSet.removeAllListeners();
            animatorSet = null;
        }
        if (endAction != null) {
            endAction = null;
        }
    }
}
