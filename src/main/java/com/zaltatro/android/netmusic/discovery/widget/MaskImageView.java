/*
 * Image view that darkens only while pressed. setupBackground, called from both constructors,
 * builds a StateListDrawable that shows a black rounded rectangle in the pressed state and nothing
 * otherwise. The corner radius comes from a dimension resource. Subclasses can override
 * setupBackground to change the mask.
 */
package com.zaltatro.android.netmusic.discovery.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class MaskImageView extends ImageView {
    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground();
    }

    protected void setupBackground() {
        int cornerRadius = DisplayUtils.getDimenPixels(getContext(), R.dimen.aat);
        GradientDrawable rect = new GradientDrawable();
        rect.setShape(GradientDrawable.RECTANGLE);
        rect.setCornerRadius(cornerRadius);
        // Alpha 51 out of 255 makes the mask 20% opaque.
        rect.setAlpha(51);
        rect.setColor(Color.BLACK);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, rect);
        // The not-pressed state maps to no drawable, so the view shows no background then.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, null);
        setBackgroundDrawable(drawable);
    }
}
