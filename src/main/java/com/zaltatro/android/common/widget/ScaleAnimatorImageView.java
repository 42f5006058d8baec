package com.zaltatro.android.common.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The favourite (heart) button: red while the item is a favourite, grey otherwise. A click that
 * makes it a favourite plays a short scale animation; clicks closer together than the interval
 * are dropped.
 */
public class ScaleAnimatorImageView extends ImageView implements View.OnClickListener {

    public static final int FAV_COLOR = 0xFFE8464A;

    /** Whether the item is a favourite now. */
    public boolean hasFav;

    /** A tap that favours the item asks for the ray effect around the heart. */
    public boolean showRay;

    private int notFavColor = 0xFF999999;
    private float notFavAlpha = 1f;
    private long clickInterval = 500;
    private long lastClick;
    private boolean autoChangeFavState;
    private View.OnClickListener clickListener;
    /** Hears each accepted click at once, before the favourite state turns over. */
    private View.OnClickListener inTimeClickListener;
    private boolean favorDrawableNeedOpposite;
    /** true: a click that favours plays no animation. */
    private boolean hiddenAnimation;
    /** true: no click is dropped for coming too soon after the last. */
    private boolean hiddenInterval;

    public ScaleAnimatorImageView(Context context) {
        this(context, null);
    }

    public ScaleAnimatorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleAnimatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(this);
        refreshFavState();
    }

    public void setHasFav(boolean hasFav) {
        this.hasFav = hasFav;
        refreshFavState();
    }

    public void setHiddenAnimation(boolean hidden) {
        hiddenAnimation = hidden;
    }

    public void setHiddenInterval(boolean hidden) {
        hiddenInterval = hidden;
    }

    /** Clicks closer together than this (ms) are dropped. */
    public void setInterval(long intervalMs) {
        clickInterval = intervalMs;
    }

    public void setClickableInterval(long intervalMs) {
        clickInterval = intervalMs;
    }

    public void setNotFavDrawableColor(int color) {
        notFavColor = color;
        refreshFavState();
    }

    /** true: the not-favourite heart is drawn in the opposite (inverted) colour, for a dark or light backdrop. */
    public void setFavorDrawableNeedOpposite(boolean needOpposite) {
        favorDrawableNeedOpposite = needOpposite;
        refreshFavState();
    }

    public void setmNotFavAlpha(float alpha) {
        notFavAlpha = alpha;
        refreshFavState();
    }

    /** true: a click turns the favourite state over itself before the listener hears it. */
    public void setAutoChangeFavState(boolean auto) {
        autoChangeFavState = auto;
    }

    /** The listener that hears an accepted click before the favourite state turns over, so it reads the state the click leaves. */
    public void setOnInTimeClickListener(View.OnClickListener listener) {
        inTimeClickListener = listener;
    }

    /** The listener of the accepted clicks. */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The heart's listener: it hears the accepted click, then the item the heart stands for (its
     * tag) with the favourite state the click left.
     */
    public void setClickWithTagListener(final TagClickListener listener) {
        setClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                listener.onTagClick(v, v.getTag(), hasFav);
            }
        });
    }

    /** The item the heart stands for: kept as its tag, which the tag listener hears on a click. */
    public void setFavTag(Object favTag) {
        setTag(favTag);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (!hiddenInterval && lastClick != 0 && now - lastClick < clickInterval) {
            return;
        }
        lastClick = now;
        if (inTimeClickListener != null) {
            inTimeClickListener.onClick(v);
        }
        if (autoChangeFavState) {
            setHasFav(!hasFav);
            if (hasFav && !hiddenAnimation) {
                playAnimation();
            }
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    /** Grows and shrinks back once. */
    public void playAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.25f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.25f, 1f));
        set.setDuration(300);
        set.start();
    }

    protected void refreshFavState() {
        if (hasFav) {
            setColorFilter(FAV_COLOR);
        } else {
            int color = favorDrawableNeedOpposite ? (notFavColor ^ 0x00FFFFFF) : notFavColor;
            setColorFilter(Color.argb(Math.round(notFavAlpha * Color.alpha(color)), Color.red(color),
                    Color.green(color), Color.blue(color)));
        }
    }
}
