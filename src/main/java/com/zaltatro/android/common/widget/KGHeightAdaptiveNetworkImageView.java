package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.KGCornerImageView;

/**
 * A cover loaded from the network whose height follows its width (a square cover in a grid
 * cell), with rounded corners.
 */
public class KGHeightAdaptiveNetworkImageView extends KGCornerImageView {

    public KGHeightAdaptiveNetworkImageView(Context context) {
        super(context);
    }

    public KGHeightAdaptiveNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGHeightAdaptiveNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The corner radius, in pixels. */
    public void setXRadius(float radius) {
        setRadius(radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
