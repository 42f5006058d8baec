package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinBasicTransText;

/**
 * Skin-coloured text of the skin widgets' package that, with alpha enabled, turns see-through
 * while pressed, selected or focused: the skin engine's SkinBasicTransText under the name its
 * layouts use.
 */
public class SkinAlphaTextView extends SkinBasicTransText {

    public SkinAlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinAlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAlphaEnable(boolean enable) {
        setPressTrans(enable);
    }
}
