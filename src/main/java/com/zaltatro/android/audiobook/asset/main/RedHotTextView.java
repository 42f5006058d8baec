/*
 * A TextView whose background is a red rounded rectangle, rebuilt on every size change so the
 * corners stay fully rounded at any height.
 */
package com.zaltatro.android.audiobook.asset.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class RedHotTextView extends TextView {

    public RedHotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new drawable is made each time because the corner radius depends on the current
        // height.
        applyRedBackground();
    }

    private void applyRedBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Half the height gives semicircular ends. Integer division rounds down: a height of 41
        // gives a radius of 20.
        gradientDrawable.setCornerRadius(getHeight() / 2);
        gradientDrawable.setColor(Color.parseColor("#FF5B5B"));
        setBackgroundDrawable(gradientDrawable);
    }

}
