package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link FixScaleFrameLayout} whose pictures are narrower than the frame by an extra width (the
 * margins around a banner that shows its neighbours' edges): its height follows the width less
 * that extra.
 */
public class FixScaleExtraFrameLayout extends FixScaleFrameLayout {
    private int extraWidth;

    public FixScaleExtraFrameLayout(Context context) {
        super(context);
    }

    public FixScaleExtraFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScaleExtraFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The width, in pixels, that the pictures leave out of the frame's width. */
    public void setExtraWidth(int extraWidth) {
        if (this.extraWidth != extraWidth) {
            this.extraWidth = extraWidth;
            requestLayout();
        }
    }

    @Override
    protected int scaledWidth(int width) {
        return width - extraWidth;
    }
}
