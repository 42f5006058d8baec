/*
 * Applies a drawable to a RatingBar's progress so that it repeats once per star. From API 21 the
 * public setProgressDrawableTiled does this. Below that, ProgressBar's private tileify(Drawable,
 * boolean) is called by reflection.
 */
package com.zaltatro.android.app.player.lyric.contributor;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import java.lang.reflect.Method;

public class RatingBarHelper {

    public static void setRatingBarDrawable(RatingBar ratingBar, int drawableId) {
        Drawable progressDrawable = ratingBar.getResources().getDrawable(drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            ratingBar.setProgressDrawable(invokeProgressBarMethod("tileify", ratingBar, new Object[] {progressDrawable,
                    false}));
        } else {
            ratingBar.setProgressDrawableTiled(progressDrawable);
        }
    }

    /**
     * Any reflection failure is printed and null is returned, and that null is then passed to
     * setProgressDrawable.
     */
    private static Drawable invokeProgressBarMethod(String name, Object object, Object[] args) {
        Drawable result = null;
        try {
            Method method = ProgressBar.class.getDeclaredMethod(name, Drawable.class, boolean.class);
            method.setAccessible(true);
            result = (Drawable) method.invoke(object, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
