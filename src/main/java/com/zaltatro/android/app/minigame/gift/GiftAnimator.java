/*
 * Static factory helpers that build, but do not start, ObjectAnimators for gift effects: a slide,
 * a spin while sliding, a bouncy scale pulse and an alpha fade. Each returns the animator so the
 * caller can start it, chain it or group it. A static Handler also hides the View passed as a
 * message's obj and logs the milliseconds since startTime.
 */
package com.zaltatro.android.app.minigame.gift;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

public class GiftAnimator {


    private static long startTime;
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first loads this class. msg.obj must be a View or the cast fails.
     */
    private static Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long time = System.currentTimeMillis() - startTime;
            Log.d("zhpu_time", "time : " + time);
            ((View) msg.obj).setVisibility(View.INVISIBLE);
            super.handleMessage(msg);
        }
    };

    public static ObjectAnimator translateX(View view, float startX, float endX, int duration, long startDelay) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    public static ObjectAnimator rotateAndTranslate(View view, float startX, float endX, int duration, TimeInterpolator timeInterpolator) {
        // The first holder spins one full turn, from 0 to 360 degrees, and the second slides along
        // X. Both share the given duration and interpolator.
        PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat("rotation", 0, 360);
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("translationX", startX, endX);
        Log.d("zhpu_s", startX + " " + endX + "  ");
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, translateX, translateY);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(timeInterpolator);
        return objectAnimator;
    }

    public static ObjectAnimator bounceScale(View view) {
        // Keyframes are spread evenly over the 400 ms, so they are 100 ms apart. The view shrinks
        // to 0.8, grows through 1.15 to 1.5, then returns to 1.0 at the end.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f, 1.15f, 1.5f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f, 1.15f, 1.5f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        objectAnimator.setDuration(400);
        return objectAnimator;
    }
    /**
     * startDelay is an int here, unlike translateX's long; alpha runs from start to end over
     * duration ms.
     */
    public static ObjectAnimator fadeAlpha(View view, float start, float end, int duration, int startDelay) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", start, end);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alpha);
        objectAnimator.setStartDelay(startDelay);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

}
