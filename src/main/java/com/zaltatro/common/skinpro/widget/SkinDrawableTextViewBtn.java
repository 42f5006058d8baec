package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A {@link SkinDrawableTextView} used as a button: see-through while pressed, selected or focused. */
public class SkinDrawableTextViewBtn extends SkinDrawableTextView {

    public SkinDrawableTextViewBtn(Context context) {
        super(context);
    }

    public SkinDrawableTextViewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinDrawableTextViewBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1f);
    }
}
