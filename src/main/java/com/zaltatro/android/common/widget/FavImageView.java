package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The favourite button of song rows, following the skin's colours unless told not to. */
public class FavImageView extends ScaleAnimatorImageView {

    private boolean supportSkinChange = true;

    public FavImageView(Context context) {
        super(context);
    }

    public FavImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSuportSkinChange(boolean support) {
        supportSkinChange = support;
    }

    public void setNotFavDrawableAlpha(float alpha) {
        setmNotFavAlpha(alpha);
    }

    /** Draws the state again in the current skin's colours. */
    public void updateSkin() {
        if (supportSkinChange) {
            refreshFavState();
        }
    }
}
