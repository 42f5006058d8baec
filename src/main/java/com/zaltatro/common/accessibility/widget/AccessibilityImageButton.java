package com.zaltatro.common.accessibility.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Image button that screen readers always reach and announce as a button.
 */
public class AccessibilityImageButton extends ImageButton {

    public AccessibilityImageButton(Context context) {
        this(context, null);
    }

    public AccessibilityImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public AccessibilityImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }
}
