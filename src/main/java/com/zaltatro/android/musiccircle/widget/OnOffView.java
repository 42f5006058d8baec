/*
 * Provides an ImageView whose scale and rotation pivot is kept at its centre, plus a setter that
 * stores a listener of the nested OnViewClickListener type.
 */
package com.zaltatro.android.musiccircle.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OnOffView extends ImageView {
    public OnOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnOffView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ValueAnimator onAnimator = null;
    private ValueAnimator offAnimator = null;

    /**
     * The pivot is recomputed after every measure so transforms stay centred when the size
     * changes; integer division means a 45px width gives a pivot of 22.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(getMeasuredHeight() / 2);
    }

    private OnViewClickListener viewClickListener = null;

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    public static interface OnViewClickListener {
    }
}
