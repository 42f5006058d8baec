package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.R;

/**
 * An image whose height follows its width: width times h_fit_scale (1 by default, a square), so
 * that a picture keeps its proportions on every screen width.
 */
public class KGScaleImageView extends ImageView {

    private float heightScale = 1f;

    public KGScaleImageView(Context context) {
        super(context);
    }

    public KGScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KGScaleImageView);
        heightScale = a.getFloat(R.styleable.KGScaleImageView_h_fit_scale, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (width * heightScale), MeasureSpec.EXACTLY));
    }
}
