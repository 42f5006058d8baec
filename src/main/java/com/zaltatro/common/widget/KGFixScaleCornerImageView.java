/*
 * A rounded-corner image view whose height can be forced to its width spec size times
 * height_scale. A scale of 0 or less, which is also the value when no attributes are given, keeps
 * the normal height spec.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zaltatro.common.R;

/**
 * 根据一定比例缩放视图大小
 */
public class KGFixScaleCornerImageView extends KGCornerImageView {
    private float heightScale;

    public KGFixScaleCornerImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGFixScaleCornerImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        loadHeightScale(context, attrs);
    }

    private void loadHeightScale(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KGFixScaleCornerImageView, 0, 0);
            this.heightScale = typedArray.getFloat(R.styleable.KGFixScaleCornerImageView_height_scale, 0f);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // For example, a width spec of 300px with scale 0.5 measures an exact height of 150. The
        // spec size is used rather than the measured width, so an UNSPECIFIED width spec of size 0
        // gives height 0.
        super.onMeasure(widthMeasureSpec, heightScale > 0 ?
                MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * heightScale), MeasureSpec.EXACTLY) :
                heightMeasureSpec);
    }

    public void setHeightScale(final float heightScale) {
        this.heightScale = heightScale;
        // The relayout makes onMeasure apply the new scale.
        requestLayout();
    }
}
