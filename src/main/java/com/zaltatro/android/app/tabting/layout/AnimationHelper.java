/*
 * Plays the R.anim.fb animation, loaded with KGApplication's context, on the given view; a null
 * view or a null loaded animation makes the call return without doing anything.
 */
package com.zaltatro.android.app.tabting.layout;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;

public class AnimationHelper {

    public static void playAnimation(View targetView) {
        if (targetView == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(KGApplication.getContext(), R.anim.fb);
        if (animation == null) {
            return;
        }

        targetView.startAnimation(animation);
    }
}
