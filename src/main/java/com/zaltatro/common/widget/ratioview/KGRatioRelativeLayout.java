package com.zaltatro.common.widget.ratioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout whose height follows its width: height = width * ratio (e.g. 1.3 makes it a
 * little taller than wide). A ratio of 0 or less leaves the measuring to the layout params.
 */
public class KGRatioRelativeLayout extends RelativeLayout {

    private float ratio;

    public KGRatioRelativeLayout(Context context) {
        super(context);
    }

    public KGRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The height to width ratio; the layout measures again. */
    public void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
