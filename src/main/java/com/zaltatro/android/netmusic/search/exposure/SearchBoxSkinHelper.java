/*
 * Restyles a search EditText and its optional side icons from the current skin colors. Both apply
 * methods act only when the EditText's background is already a GradientDrawable; otherwise they
 * leave everything untouched. applySearchBoxSkin always builds a fresh rounded background tinted
 * from the title primary color, much fainter on the default skin. applyFallbackSearchSkin uses the
 * bold line color on the default skin, and on other skins a drawable resource with white text.
 * tintCompoundDrawables tints the EditText's compound drawables or clears their filters, again
 * depending on that background type.
 */
package com.zaltatro.android.netmusic.search.exposure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class SearchBoxSkinHelper {

    public static void applySearchBoxSkin(Context context, EditText searchBoxEt,
                                          ImageView leftIcon, ImageView rightIcon) {
        // The background type acts as the switch: a non-gradient background means the box keeps
        // its current look.
        if (searchBoxEt.getBackground() == null || !(searchBoxEt.getBackground() instanceof GradientDrawable)) {
            return;
        }
        // The two branches differ only in the background alpha: 0.04 on the default skin, 0.2
        // otherwise.
        if (SkinUtils.isDefaultSkin()) {
            // Hint text uses the title color at half alpha, so it reads lighter than the typed
            // text.
            searchBoxEt.setHintTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.5f));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.04f));
            // The 27 dp radius is converted to pixels; the new drawable replaces the background
            // rather than modifying the existing one.
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(27f));
            searchBoxEt.setBackgroundDrawable(gradientDrawable);
            searchBoxEt.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            if (leftIcon != null) {
                // SRC_IN keeps the icon's shape and alpha but paints it entirely in the title
                // color.
                leftIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
            if (rightIcon != null) {
                rightIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
        } else {
            searchBoxEt.setHintTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.5f));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.2f));
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(27f));
            searchBoxEt.setBackgroundDrawable(gradientDrawable);
            searchBoxEt.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            if (leftIcon != null) {
                leftIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
            if (rightIcon != null) {
                rightIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    public static void applyFallbackSearchSkin(Context context, EditText searchBoxEt,
                                               ImageView leftIcon, ImageView rightIcon) {
        if (searchBoxEt.getBackground() == null || !(searchBoxEt.getBackground() instanceof GradientDrawable)) {
            return;
        }
        // The cast is guaranteed by the guard above; the default-skin branch swaps this reference
        // for a new drawable.
        GradientDrawable gradientDrawable = (GradientDrawable) searchBoxEt.getBackground();
        if (SkinUtils.isDefaultSkin()) {
            searchBoxEt.setHintTextColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), 0.5f));
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(27f));
            searchBoxEt.setBackgroundDrawable(gradientDrawable);
            searchBoxEt.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
            if (leftIcon != null) {
                leftIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
            if (rightIcon != null) {
                rightIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
        } else {
            // On non-default skins the text is fixed white and the hint is white at half alpha,
            // regardless of skin colors.
            searchBoxEt.setHintTextColor(SkinColorUtils.withAlpha(Color.WHITE, 0.5f));
            searchBoxEt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.a0k));
            searchBoxEt.setTextColor(Color.WHITE);
            if (leftIcon != null) {
                // The left icon is still tinted with the title color in this branch.
                leftIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR), PorterDuff.Mode.SRC_IN);
            }
            if (rightIcon != null) {
                // Clearing the filter lets the right icon show its own colors.
                rightIcon.setColorFilter(null);
            }
        }
    }

    public static void tintCompoundDrawables(Context context, EditText searchBoxEt) {
        Drawable[] drawables = searchBoxEt.getCompoundDrawables();
        // Proceeds only when there are exactly four slots, matching Android's left, top, right and
        // bottom order; empty slots are skipped below.
        if (drawables == null || drawables.length != 4) {
            return;
        }
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // The background is checked for each drawable: a gradient background tints it with
                // the title color, any other background clears its filter.
                if (searchBoxEt.getBackground() != null && searchBoxEt.getBackground() instanceof GradientDrawable) {
                    drawable.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR),
                            PorterDuff.Mode.SRC_IN);
                    continue;
                }
                drawable.setColorFilter(null);
            }
        }
    }
}
