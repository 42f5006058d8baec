package com.zaltatro.android.app.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The cover of the song on the player page: a round (or square) image in the middle of the
 * layout. A new cover fades in unless it is set without animation; the image's border, shape and
 * the colour laid over it are set here.
 */
public class PlayerImageLayout extends RelativeLayout {
    private static final long FADE_DURATION = 300L;

    protected final PlayerCircleImageView roundImageView;
    private Drawable coverDrawable;
    private ObjectAnimator fadeAnimator;

    public PlayerImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roundImageView = new PlayerCircleImageView(context, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(roundImageView, params);
    }

    public PlayerCircleImageView getRoundImageView() {
        return roundImageView;
    }

    /** After the screen's size changed: the layout takes the display's width again, over the whole height. */
    public void resetLayoutWidth() {
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        requestLayout();
    }

    /** Shows the cover; fromCache tells a cover already shown before from a new one. */
    protected void applyCoverDrawable(Drawable drawable, boolean fromCache) {
        roundImageView.setImageDrawable(drawable);
    }

    /** Fades the new cover in (null clears it). */
    public void setImageBitmap(Bitmap bitmap) {
        setCover(bitmap, true);
    }

    public void setImageBitmapWithNoAnim(Bitmap bitmap) {
        setCover(bitmap, false);
    }

    private void setCover(Bitmap bitmap, boolean animate) {
        coverDrawable = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        applyCoverDrawable(coverDrawable, false);
        if (!animate || coverDrawable == null) {
            roundImageView.setAlpha(1f);
            return;
        }
        fadeAnimator = ObjectAnimator.ofFloat(roundImageView, "alpha", 0f, 1f);
        fadeAnimator.setDuration(FADE_DURATION);
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeAnimator = null;
            }
        });
        fadeAnimator.start();
    }

    /** Whether a new cover is fading in. */
    public boolean isCoverAnimating() {
        return fadeAnimator != null && fadeAnimator.isRunning();
    }

    /** Shows the current cover again, as the style of the page may have changed. */
    public void refresh() {
        applyCoverDrawable(coverDrawable, true);
    }

    public void setIsRoundImage(boolean round) {
        roundImageView.setIsRoundImage(round);
        roundImageView.invalidate();
    }

    public void setBorderColor(int color) {
        roundImageView.setBorderColor(color);
    }

    public void setBorderThickness(int width) {
        roundImageView.setBorderWidth(width);
    }

    /** The colour laid over the cover. */
    public void setImageCoverColor(int color) {
        roundImageView.setCoverColor(color);
    }

    /** Whether the colour covers the whole image rather than its top and bottom. */
    public void setShowImageFullCover(boolean full) {
        roundImageView.setShowFullCover(full);
    }
}
