/*
 * Draws a text button whose text, background and left icon all take the skin's common-widget
 * color. initViews builds a 12dp icon and a rounded rectangle background once, then updateSkin
 * recolors all three from that one color. Both drawables must exist before updateSkin runs,
 * because updateSkin skips any that are still null.
 */
package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransTextView;

public class EnergyHeadButtonView extends KGTransTextView implements SkinAware {
    private GradientDrawable background;

    private Drawable iconDrawable;

    public EnergyHeadButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EnergyHeadButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        int iconSize = DisplayUtil.dip2px(getContext(), 12.0f);
        // mutate gives this view its own drawable state, so the color filter set in updateSkin
        // does not tint other users of the same resource.
        iconDrawable = getContext().getResources().getDrawable(R.drawable.ex3).mutate();
        iconDrawable.setBounds(0, 0, iconSize, iconSize);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(DisplayUtil.dip2px(getContext(), 22.0f));

        updateSkin();
    }

    @Override
    public void updateSkin() {
        int w = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        setTextColor(w);
        if (background != null) {
            // The background uses the text color at 10% alpha, so it shows as a faint tint of the
            // same hue behind the text.
            background.setColor(SkinColorUtils.getAlphaColor(w, 0.1f));
            setBackgroundDrawable(background);
        }

        if (iconDrawable != null) {
            iconDrawable.setColorFilter(SkinManager2.getColorFilter(w));
            // setCompoundDrawables uses the 12dp square bounds set in initViews, not the
            // drawable's intrinsic size.
            setCompoundDrawables(iconDrawable, null, null, null);
        }
    }
}
