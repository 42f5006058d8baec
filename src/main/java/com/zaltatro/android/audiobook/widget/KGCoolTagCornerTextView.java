/*
 * A pill-shaped tag text view. Under the special skin it uses a solid blue background with white
 * text. Otherwise it layers a white base under the skin's widget colour at 13% alpha, with
 * headline-coloured text. The corner radius follows the view's height.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGCoolTagCornerTextView extends TextView implements SkinAware {

    public KGCoolTagCornerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        // The drawable fields are initialized before the constructor body runs, even though they
        // are declared further down.
        baseDrawable.setColor(Color.WHITE);
        applyTheme();
    }

    public KGCoolTagCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        // Half the height gives fully round ends. For example, height 40px gives radius 20. Both
        // drawables are reused, so the radius survives skin changes.
        final int cornorRadius = getHeight() / 2;
        baseDrawable.setCornerRadius(cornorRadius);
        tintDrawable.setCornerRadius(cornorRadius);
    }

    @Override
    public void updateSkin() {
        applyTheme();
    }

    private GradientDrawable baseDrawable = new GradientDrawable();
    private GradientDrawable tintDrawable = new GradientDrawable();

    private void applyTheme() {
        if (SkinUtils.isSpecialSkin()) {
            tintDrawable.setColor(Color.parseColor("#0a84ff"));
            setBackground(tintDrawable);
            setTextColor(Color.WHITE);
        } else {
            tintDrawable.setColor(SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.13f));
            // A new LayerDrawable each time, but wrapping the same two drawables whose radius was
            // set in onSizeChanged.
            setBackground(new LayerDrawable(new Drawable[]{baseDrawable, tintDrawable}));
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        }
    }
}
