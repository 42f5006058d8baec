/*
 * Navigation text view that keeps the skin-driven text color set by SkinNavigationTextView and
 * then switches its typeface to the shared Manrope medium font.
 */
package com.zaltatro.android.app.navigation.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.font.ManropeMediumFont;

public class SkinNavigationFontTextView extends SkinNavigationTextView {
    public SkinNavigationFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinNavigationFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(ManropeMediumFont.getInstance().getTypeface());
    }
}
