package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The favourite button of song rows, following the skin's colours unless told not to. */
public class FavImageView extends ScaleAnimatorImageView {

    /** A heart tap is being applied; song rows take no second tap until it is done. */
    public static volatile boolean isFavoriting;

    private boolean supportSkinChange = true;
    /** The images of the two states; 0 keeps the image that is set. */
    private int hasFavResId;
    private int notFavResId;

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

    public void setHasFavResourceId(int resId) {
        hasFavResId = resId;
    }

    public void setNotFavResourceId(int resId) {
        notFavResId = resId;
    }

    /** Draws the current favourite state again. */
    public void refreshState() {
        refreshFavState();
    }

    /** Shows the image of the current state, after the state images were set. */
    public void applyResources() {
        refreshFavState();
    }

    @Override
    protected void refreshFavState() {
        int resId = hasFav ? hasFavResId : notFavResId;
        if (resId != 0) {
            setImageResource(resId);
        }
        super.refreshFavState();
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
