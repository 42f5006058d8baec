package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.XCommonLoadingLayout;

/**
 * The loading layout of the dark sound-effect pages: white text on the dark page.
 */
public class DarkLoadingLayout extends XCommonLoadingLayout {

    public DarkLoadingLayout(Context context) {
        this(context, null);
    }

    public DarkLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSkinEnable(false);
        setTextColor(0xFFFFFFFF);
    }
}
