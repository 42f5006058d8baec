/*
 * A text view drawn as an outlined box: a transparent rounded rectangle with a stroke, and text in
 * the same colour as the stroke. The defaults are a 2dp radius, a grey stroke, and a 1px width,
 * each overridable from XML.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;

public class CornerStatusTextView extends TextView {
    /**
     * Field initializers run after the super constructor and before readAttributes, so these
     * defaults become the fallbacks there.
     */
    private int cornerRadius = DisplayUtils.dip2px(getContext(), 2.0f);
    private int strokeColor = Color.parseColor("#888888");
    /**
     * This is in pixels, not dp.
     */
    private int strokeWidth = 1;

    public CornerStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyStyle();
    }

    public CornerStatusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);

        applyStyle();
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CornerStatusTextView, 0, 0);
            // Styleable indices: 0 is corner radius, 1 is stroke colour, 2 is stroke width.
            cornerRadius = a.getDimensionPixelSize(0, cornerRadius);
            strokeColor = a.getColor(1, strokeColor);
            strokeWidth = a.getDimensionPixelSize(2, strokeWidth);

            a.recycle();
        }
    }

    /**
     * Applied once, from the constructor only.
     */
    private void applyStyle() {
        setColor(strokeColor);
        setTextColor(strokeColor);

    }

    private void setColor(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(cornerRadius);
        // A fully transparent fill, so only the stroke is visible.
        gradientDrawable.setColor(0x00000000);
        gradientDrawable.setStroke(strokeWidth, color);
        setBackgroundDrawable(gradientDrawable);
    }
}
