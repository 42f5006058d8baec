/*
 * A load-failure variant whose message text is always black: its updateSkin override replaces the
 * skin colour, so skin changes do not alter it.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.R;

public class KGLoadFailureCommonView4 extends KGLoadFailureCommonView1 {
    /**
     * The base constructor already calls updateSkin, and virtual dispatch reaches the override
     * here, so this path also ends with black text.
     */
    public KGLoadFailureCommonView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGLoadFailureCommonView4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyDefaultTextColor();
    }

    private void applyDefaultTextColor() {
        setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void updateSkin() {
        applyDefaultTextColor();
    }
}
