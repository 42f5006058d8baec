/*
 * Image view that tints its source drawable with a colour filter from the skin manager. The colour
 * comes from index 0 of AiReadAttrs at inflation, or from setFilterColor later. The filter is
 * stored and applied to the drawable that is current at that moment, and only setFilterColor
 * applies it again, so a later image needs another call.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class ColorFilterSrcImageView extends ImageView {

    public ColorFilterSrcImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ColorFilterSrcImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getResources().obtainAttributes(attrs,
                ResourceIds.Styleable.AiReadAttrs);
        if (a == null) {
            return;
        }

        // Falls back to 0 when the attribute is absent, and a filter is still built from it.
        int color = a.getColor(0, 0);

        a.recycle();

        colorFilter = SkinManager2.getInstance().createColorFilter(color);
        // The superclass constructor has already loaded any src drawable from the XML, so this
        // tints it straight away.
        applyColorFilter();
    }

    public void setFilterColor(int color) {
        colorFilter = SkinManager2.getInstance().createColorFilter(color);
        applyColorFilter();
    }

    private ColorFilter colorFilter = null;

    private void applyColorFilter() {
        Drawable drawable = getDrawable();
        // Does nothing when there is no image or no filter. mutate keeps the tint off other users
        // of the same drawable resource.
        if (drawable != null && colorFilter != null) {
            drawable.mutate().setColorFilter(colorFilter);
        }
    }
}
