/*
 * Linear layout that recolors its direct TextView children whenever its drawable state changes. It
 * uses a resource color while pressed, selected or focused and a fixed blue otherwise.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class MusicIdentifyClickLayout extends LinearLayout {
    public MusicIdentifyClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicIdentifyClickLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are checked, so TextViews nested deeper keep their own colors.
            if (getChildAt(i) instanceof TextView) {
                int color = isPressed() || isSelected() || isFocused() ?
                        getResources().getColor(R.color.a63) : Color.parseColor("#058BE9");

                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }
}
