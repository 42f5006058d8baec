/*
 * Builds skin-coloured rounded-rectangle button backgrounds that turn translucent while pressed,
 * applies one to a common button along with the skin's headline text colour, and enlarges a view's
 * tappable area through a TouchDelegate on its parent. createButtonBackground gets two separate
 * instances from createNormalBackground, and its result is meant to be passed to applyButtonStyle.
 * The touch-area helpers post their work to the parent and read the view's hit rect only when the
 * work runs.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.TouchDelegate;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.DrawableWrapper;
import com.zaltatro.common.widget.button.KGCommonButton;

public class ButtonStyleUtils {

    public static StateListDrawable createButtonBackground(Context context) {


        Drawable normalDrawable = createNormalBackground(context);
        // A second instance is built rather than reusing normalDrawable, so the alpha change below
        // does not also dim the default state.
        Drawable preDrawable = createNormalBackground(context);
        // pressed state is drawn at about 70% opacity
        preDrawable.setAlpha(178);


        // Below API level 21 the pressed drawable is wrapped, and the wrapper's state handling is
        // switched off with setStateEnabled(false).
        if (DisplayUtils.getSdkInt() < 21) {
            preDrawable = new DrawableWrapper(preDrawable);
            ((DrawableWrapper) preDrawable).setStateEnabled(false);
        }
        final StateListDrawable backgroundDrawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match, and the empty set matches
        // everything, so the pressed entry must be added first or it would never be chosen.
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed},
                                    preDrawable);
        backgroundDrawable.addState(new int[]{},
                                    normalDrawable);

        return backgroundDrawable;
    }


    /**
     * Does nothing if either argument is null; otherwise sets style 7, the given background and
     * the headline text colour, which is read once from the current skin.
     */
    public static void applyButtonStyle(KGCommonButton mBuyBtn, StateListDrawable buttonBackground) {
        if (buttonBackground == null || mBuyBtn == null) {
            return;
        }
        mBuyBtn.setStyle(7);
        mBuyBtn.setBackgroundDrawable(buttonBackground);
        mBuyBtn.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
    }


    /**
     * Each call returns a new drawable whose colour is the skin's common widget colour passed
     * through adjustAlpha with 0.12, and whose corner radius is a dimension resource in pixels.
     */
    private static Drawable createNormalBackground(Context context) {
        int skinColor = SkinColorUtils.adjustAlpha(SkinManager2.getInstance()
                                                  .getColor(SkinColorType.COMMON_WIDGET), 0.12f);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(skinColor);
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);

        backgroundDrawable.setCornerRadius(context.getResources()
                                                   .getDimensionPixelSize(R.dimen.common_corner_radius_9_0));
        return backgroundDrawable;
    }

    /**
     * Pads all four sides by 15 dp in pixels; if dip2px gave 45, a 100x40 hit rect would become
     * 190x130.
     */
    public static void expandTouchArea(final View view) {
        final int touchLength = DisplayUtils.dip2px(15.0f);
        expandTouchAreaBy(view, touchLength, touchLength, touchLength, touchLength);
    }

    /**
     * Arguments run top, bottom, left, right. The view's parent must already be a View when this
     * is called, or the cast throws. A parent holds one touch delegate, so calling this for
     * another child of the same parent replaces the earlier one.
     */
    public static void expandTouchAreaBy(final View view, final int top, final int bottom, final int left, final int right) {
        // delayed so the view has been laid out before its hit rect is read
        ((View) view.getParent()).postDelayed(new Runnable() {
            public void run() {
                Rect bounds = new Rect();
                // The view is also forced to enabled when this runs.
                view.setEnabled(true);
                // The hit rect is in the parent's coordinates, which is what a TouchDelegate set
                // on the parent needs.
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds,
                                                                view);

                // The parent is checked again at run time because the view may have been moved or
                // detached during the delay.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        }, 300);
    }

}
