package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.widget.SkinCustomProgressBar;

/** The bar of a download or clean-up in progress. */
public class SkinDownloadProgressBar extends SkinCustomProgressBar {

    public SkinDownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinDownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Draws the bar again, with colours set since. */
    public void refresh() {
        invalidate();
    }
}
