/*
 * Navigation label whose text color is the skin's primary text color at reduced opacity, set on
 * construction and again on every updateSkin call.
 */
package com.zaltatro.android.app.navigation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinNavigationTextView extends TextView implements SkinAware {
    public SkinNavigationTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinNavigationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshTextColor();
    }

    private void refreshTextColor() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        // The primary color gets 40% alpha in day mode and 30% at night, the same bases the
        // navigation icon uses.
        color = SkinColorUtils.applyAlpha(color, SkinUtils.isNightMode() ? 0.3f : 0.4f);
        setTextColor(color);
    }

    @Override
    public void updateSkin() {
        refreshTextColor();
    }
}
