package com.zaltatro.android.denpant.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.CircleImageView;

/**
 * A user's avatar in the comment lists: the picture clipped to a circle.
 */
public class KGCircleAvatorImageView extends CircleImageView {
    public KGCircleAvatorImageView(Context context) {
        super(context);
    }

    public KGCircleAvatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGCircleAvatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
