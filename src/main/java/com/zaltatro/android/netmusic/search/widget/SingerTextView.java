/*
 * Gives a KGTransTextView a transparent pill-shaped background with a 0.5dp stroke in the skin's
 * COMMON_WIDGET color. The style is set at construction and again on updateSkin.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;

public class SingerTextView extends KGTransTextView implements SkinAware {
    private GradientDrawable strokeDrawable;

    public SingerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public SingerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        updateStyle();
    }

    @Override
    public void updateSkin() {
        updateStyle();
    }

    private void updateStyle() {
        // One drawable is created lazily and reused. Each update changes that instance and sets it
        // as the background again.
        if (strokeDrawable == null) {
            strokeDrawable = new GradientDrawable();
        }
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setStroke(DisplayUtils.dp2px(0.5f), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        strokeDrawable.setColor(Color.TRANSPARENT);
        // A 20dp radius rounds the ends fully for typical single-line heights.
        strokeDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 20.0f));

        setBackground(strokeDrawable);
    }
}
