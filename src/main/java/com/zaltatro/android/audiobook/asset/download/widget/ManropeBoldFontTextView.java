/*
 * A TextView that swaps in the shared semi-bold Manrope typeface as soon as it is built, so
 * instances inflated from XML need no font setup of their own.
 */
package com.zaltatro.android.audiobook.asset.download.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.font.ManropeSemiBoldFont;

public class ManropeBoldFontTextView extends TextView {

    public ManropeBoldFontTextView(Context context, AttributeSet attrs) {
        // Passes the platform's default TextView style attribute so that theme styling still
        // applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ManropeBoldFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(ManropeSemiBoldFont.getInstance().getTypeface());
    }
}
