package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The avatar at the head of a user page. The page loads the picture already cropped round, so the
 * view only shows it, scaled to fill its square.
 */
public class UCenterHeadImageView extends ImageView {

    public UCenterHeadImageView(Context context) {
        this(context, null);
    }

    public UCenterHeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCenterHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
