package com.zaltatro.android.x;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

/** The main page's top bar, shown above a page that the main page opened; it repaints with the skin. */
public class XMainCommTopBarView extends LinearLayout implements SkinAware {

    public XMainCommTopBarView(Context context) {
        super(context);
    }

    public XMainCommTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the bar out anew after what it shows changed. */
    public void refreshContent() {
        requestLayout();
    }

    @Override
    public void updateSkin() {
        invalidate();
    }
}
