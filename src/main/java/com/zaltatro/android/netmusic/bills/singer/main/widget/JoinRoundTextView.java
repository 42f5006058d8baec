/*
 * Shows text inside a rounded outline, with the stroke and the text both in the skin's
 * common-widget color. The transparent rounded rectangle is built on the first updateSkin and
 * reused after that. Each later call only resets its stroke and the text color.
 */
package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class JoinRoundTextView extends TextView implements SkinAware {

    GradientDrawable strokeBackground;

    public JoinRoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JoinRoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        updateSkin();
    }

    @Override
    public void updateSkin() {
        // Both the 0.5dp stroke width and the 13dp radius are converted through the application
        // context, not the view's own context.
        int stroke = DisplayUtils.dip2px(KGApplication.getContext(), 0.5f);
        // The shape, fill and radius never change, so they are set once; only the stroke depends
        // on the skin.
        if (strokeBackground == null) {
            int round = DisplayUtils.dip2px(KGApplication.getContext(), 13.0f);
            strokeBackground = new GradientDrawable();
            strokeBackground.setShape(GradientDrawable.RECTANGLE);
            strokeBackground.setColor(Color.TRANSPARENT);
            strokeBackground.setCornerRadius(round);
        }
        int stokeColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        strokeBackground.setStroke(stroke, stokeColor);
        // The first call attaches the drawable; later calls pass the same instance again.
        setBackgroundDrawable(strokeBackground);
        setTextColor(stokeColor);
    }
}
