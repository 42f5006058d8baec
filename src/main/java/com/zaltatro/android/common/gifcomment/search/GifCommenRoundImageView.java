package com.zaltatro.android.common.gifcomment.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.denpant.callback.PendantViewCallback;

/**
 * The picture of a comment, gif or still, with round corners. A gif plays only while the view
 * has the focus (setFocusOn); a view set to be dropped on scroll lets go of its picture when it
 * leaves the window; the mask darkens the picture (e.g. under a "+N" count).
 */
public class GifCommenRoundImageView extends ImageView implements PendantViewCallback {
    private static final int MASK_COLOR = Color.argb(0x66, 0, 0, 0);

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float roundPx;
    private boolean focusOn;
    private boolean scrollRemove;
    private boolean showMask;

    public GifCommenRoundImageView(Context context) {
        super(context);
    }

    public GifCommenRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifCommenRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundPx(float roundPx) {
        this.roundPx = roundPx;
        invalidate();
    }

    /** Plays the gif shown (true) or holds it still (false). */
    @Override
    public void setFocusOn(boolean focusOn) {
        this.focusOn = focusOn;
        applyPlayState(getDrawable());
    }

    public void setScrollRemove(boolean scrollRemove) {
        this.scrollRemove = scrollRemove;
    }

    @Override
    public boolean isScrollRemove() {
        return scrollRemove;
    }

    /** Lets go of the picture shown. */
    @Override
    public void release() {
        setImageDrawable(null);
        setTag(null);
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
        invalidate();
    }

    /** True when the picture shown is the one of url (the url is kept as the view's tag). */
    public boolean isShowingUrl(String url) {
        return url != null && url.equals(getTag()) && getDrawable() != null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyPlayState(drawable);
    }

    private void applyPlayState(Drawable drawable) {
        if (drawable instanceof Animatable) {
            if (focusOn) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRemove) {
            release();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundPx > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, roundPx, roundPx, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            if (showMask) {
                canvas.drawColor(MASK_COLOR);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
            if (showMask) {
                canvas.drawColor(MASK_COLOR);
            }
        }
    }
}
