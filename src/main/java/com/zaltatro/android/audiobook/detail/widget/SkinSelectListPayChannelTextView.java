package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A page (channel) tab of the select-and-pay list: a pill that takes the COMMON_WIDGET fill with
 * white text while selected, and the BOLD_LINE fill with SECONDARY_TEXT otherwise. An invalid
 * channel (one that ends before the first episode that can be bought) never shows as selected.
 */
public class SkinSelectListPayChannelTextView extends TextView implements SkinAware {
    private boolean invalid;

    public SkinSelectListPayChannelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinSelectListPayChannelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
        updateState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }

    private void updateState() {
        boolean active = !invalid && (isPressed() || isSelected() || isFocused());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(getMeasuredHeight() / 2f);
        shape.setColor(SkinManager2.getInstance().getColor(active ? SkinColorType.COMMON_WIDGET : SkinColorType.BOLD_LINE));
        setBackgroundDrawable(shape);
        setTextColor(active ? Color.WHITE : SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }

    @Override
    public void updateSkin() {
        updateState();
    }
}
