/*
 * Image view that takes a tint colour from index 0 of the AiReadAttrs styleable and applies it
 * during construction through ImageView's integer setColorFilter.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class ColorFilterImageView extends ImageView {

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private boolean hasColor = false;
    private int color;

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getResources().obtainAttributes(attrs,
                ResourceIds.Styleable.AiReadAttrs);
        if (a == null) {
            return;
        }

        // hasColor records whether the XML set the attribute; color falls back to 0 when it did
        // not.
        hasColor = a.hasValue(0);
        color = a.getColor(0, 0);

        a.recycle();

        // The integer overload blends with SRC_ATOP, so the fallback of 0, a fully transparent
        // colour, leaves the image looking unchanged.
        setColorFilter(color);
    }

    private ColorFilter colorFilter = null;

    /**
     * Builds the filter through the skin manager instead and replaces whatever filter was set
     * before.
     */
    private void setFilterColor(int color) {
        colorFilter = SkinManager2.getInstance().createColorFilter(color);
        setColorFilter(colorFilter);
    }
}
