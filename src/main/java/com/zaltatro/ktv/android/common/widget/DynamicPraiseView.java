package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The praise button of a feed row: shown selected (its children's drawables in their selected
 * state) while the user praises the opus, with a short pulse when a praise has just gone through.
 */
public class DynamicPraiseView extends LinearLayout {

    public DynamicPraiseView(Context context) {
        super(context);
    }

    public DynamicPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPraise(boolean praised) {
        setSelected(praised);
    }

    /** The praise went through: the button is selected and pulses once. */
    public void showPraiseAnim() {
        setSelected(true);
        animate().cancel();
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).setDuration(250).start();
    }
}
