/*
 * Small view utilities. flashBackground pulses a skin-tinted highlight behind a view twice and
 * then puts back the view's earlier background. getItemView and isPositionVisible map an adapter
 * position onto the window of rows the ListView is currently showing.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;

public class ViewHelper {
    public static void flashBackground(final View view) {
        if (view != null) {
            final Drawable oldBg = view.getBackground();
            final GradientDrawable bg = new GradientDrawable();
            // Night, solid-colour and custom skins get a stronger tint of the secondary text
            // colour (alpha 0.15) than other skins (0.1).
            if (SkinUtils.isNightSkin() || SkinUtils.isSolidColorSkin() || SkinUtils.isCustomSkin()) {
                bg.setColor(SkinManager2.getInstance().getColorWithAlpha(
                        SkinColorType.SECONDARY_TEXT, 0.15f
                ));
            } else {
                bg.setColor(SkinManager2.getInstance().getColorWithAlpha(
                        SkinColorType.SECONDARY_TEXT, 0.1f
                ));
            }
            view.setBackground(bg);
            // two fade-in / fade-out cycles over the animation
            ValueAnimator animator = ValueAnimator.ofFloat(0, 4);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter(){

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Puts back the background saved before the flash, so the view ends the way it
                    // started.
                    view.setBackground(oldBg);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float pos = (Float) animation.getAnimatedValue();
                    // The linear value runs from 0 to 4 over 1200 ms and each unit is a 300 ms
                    // ramp, forming a triangle wave: at 0.5 the alpha is 127, at 1.5 it is (2 -
                    // 1.5) * 255 = 127, and at 2 and 4 it is 0.
                    if (pos <= 1) {
                        bg.setAlpha((int) (pos * 255));
                        view.setBackground(bg);
                    } else if (pos <= 2) {
                        pos = 2 - pos;
                        bg.setAlpha((int) (pos * 255));
                        view.setBackground(bg);
                    } else if (pos <= 3) {
                        pos = pos - 2;
                        bg.setAlpha((int) (pos * 255));
                        view.setBackground(bg);
                    } else {
                        pos = 4 - pos;
                        bg.setAlpha((int) (pos * 255));
                        view.setBackground(bg);
                    }
                }
            });
            animator.setDuration(1200);
            animator.start();
        }
    }

    /**
     * A position inside the visible window returns the child already on screen. Any other position
     * returns a fresh view that the adapter builds with no convertView, which is not attached to
     * the list.
     */
    public static View getItemView(int pos, ListView listView) {
        View picked = null;
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (pos >= first && pos <= last) {
            picked = listView.getChildAt(pos - first);
        } else {
            picked = listView.getAdapter().getView(pos, null, listView);
        }
        return picked;
    }

    /**
     * Here last is one past the final child, so the test excludes last. For example, with
     * first=10 and 5 children, only positions 10..14 return true.
     */
    public static boolean isPositionVisible(int pos, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount();
        return !(pos < first || pos >= last);
    }

}
