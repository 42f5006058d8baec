package com.zaltatro.android.app.playbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The avatar (singer picture or cover) of the playing bar; a new picture may fade in. */
public class KGPlayingBarAvatarImageView extends ImageView {
    private static final long FADE_MS = 300;

    public KGPlayingBarAvatarImageView(Context context) {
        super(context);
    }

    public KGPlayingBarAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPlayingBarAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A decoded picture; null shows none. */
    public void setImage(Bitmap bitmap, boolean animate) {
        setImage(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), animate);
    }

    public void setImage(Drawable drawable, boolean animate) {
        setImageDrawable(drawable);
        if (animate && drawable != null) {
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(FADE_MS).start();
        } else {
            setAlpha(1f);
        }
    }
}
