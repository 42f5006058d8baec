/*
 * A TextView that picks its typeface from an integer styled attribute. Value 1, which is also the
 * default when there are no attributes or no value, uses FontManager's typeface; value 2 uses
 * ManropeSemiBoldFont's; any other value keeps the inherited typeface. setTypeface(int) applies
 * the same mapping at runtime.
 */
package com.zaltatro.android.app.player.runmode.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.font.ManropeSemiBoldFont;
import com.zaltatro.common.font.FontManager;

public class CustomFontTextView extends TextView {
    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        initTypeface(context,attrs,0);

    }


    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypeface(context,attrs,defStyleAttr);

    }

    private void initTypeface(Context context, AttributeSet attrs, int defStyleAttr){
        int fontType = 1;
        if(attrs != null) {
            // Index 0 is the only styleable entry read. The TypedArray is recycled right after use
            // so it goes back to the shared pool.
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.customFontAttrs, defStyleAttr, 0);
            if(ta.hasValue(0)) {
                fontType = ta.getInteger(0, 1);
            }
            ta.recycle();
        }

        if (fontType == 1) {
            setTypeface(FontManager.getInstance(context).getTypeface());
        } else if (fontType == 2) {
            setTypeface(ManropeSemiBoldFont.getInstance().getTypeface());
        }
    }



    /**
     * Uses the same 1/2 mapping as the XML attribute. invalidate() runs even for an unknown value,
     * in which case only a redraw happens.
     */
    public void setTypeface(int fontType) {
        if (fontType == 1) {
            setTypeface(FontManager.getInstance(getContext()).getTypeface());
        } else if (fontType == 2) {
            setTypeface(ManropeSemiBoldFont.getInstance().getTypeface());
        }
        invalidate();
    }
}
