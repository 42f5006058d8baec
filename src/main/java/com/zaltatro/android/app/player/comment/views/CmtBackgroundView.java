/*
 * A LinearLayout that dims itself while pressed, using an optional alpha that it reads from its
 * XML attributes at construction and applies each time its drawable state is refreshed.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CmtBackgroundView extends LinearLayout {

    public CmtBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CmtBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    /**
     * Stays null when the attribute is absent, which leaves the view fully opaque even while
     * pressed.
     */
    private Float pressedAlpha = null;

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.zaltatro.android.remix.R.styleable.CmtBackgroundView);
        if (typedArray == null) {
            return;
        }

        // -1 is the "not set" marker, so an attribute value of exactly -1 is ignored.
        float tempAlpha=typedArray.getFloat(0, -1f);
        if (tempAlpha != -1f) {
            pressedAlpha=tempAlpha;
        }

        typedArray.recycle();
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (isPressed() && pressedAlpha != null) {
            setAlpha(pressedAlpha);
        } else {
            // Any alpha set on this view elsewhere is put back to 1 on every refresh while the
            // view is not pressed.
            setAlpha(1f);
        }
    }
}
