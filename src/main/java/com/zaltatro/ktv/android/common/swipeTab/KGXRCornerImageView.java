package com.zaltatro.ktv.android.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The picture behind a K-song tab's title: full strength under the selected tab, faded under the others. */
public class KGXRCornerImageView extends ImageView {

    public KGXRCornerImageView(Context context) {
        this(context, null);
    }

    public KGXRCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXRCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIsSelected(false);
    }

    public void setIsSelected(boolean selected) {
        setSelected(selected);
        setAlpha(selected ? 1f : 0.4f);
    }
}
