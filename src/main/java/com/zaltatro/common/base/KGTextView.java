package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's base text view: a TextView that the app's own text widgets extend. */
public class KGTextView extends TextView {
    /** The size the left compound drawable is shown at; 0 keeps the drawable's own bounds. */
    private int leftWidth;
    private int leftHeight;

    public KGTextView(Context context) {
        super(context);
    }

    public KGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLeftWidth(int width) {
        leftWidth = width;
        applyLeftSize();
    }

    public void setLeftHeight(int height) {
        leftHeight = height;
        applyLeftSize();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null && leftWidth > 0 && leftHeight > 0) {
            left.setBounds(0, 0, leftWidth, leftHeight);
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    private void applyLeftSize() {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
