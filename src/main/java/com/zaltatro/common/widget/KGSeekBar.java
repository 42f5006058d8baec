package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The app's seek bar: skin-coloured, with marks drawn on the track (the climax point of a song, and the
 * quality and beat points), an optional range outside which the thumb may not be dragged, and a mode that
 * refuses taps and drags and runs a callback instead. A tap near the climax point is told to its listener.
 */
public class KGSeekBar extends SeekBar {

    /** Told when the climax point is tapped; hasClimaxSection is true when the song has one. */
    public interface onAudioClimaxPointClickListener {
        void onPointClick(boolean hasClimaxSection);

        /** The bar was touched: a guide pointing at the climax point is no longer needed. */
        default void hideGuide() {
        }

        /**
         * The thumb was let go outside the part of the song that may be played (see setSeekRange):
         * progress is where it was let go, fromPercent the same as a share (0..1) of the track.
         */
        default void onFeeCheck(int progress, float fromPercent) {
        }
    }

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float climaxPointPercentage;
    private float qualityPointPercentage = -1f;
    private float beatPointPercentage = -1f;
    private boolean showPoints;
    private int pointRadius;
    private float minPercentage;
    private float maxPercentage = 1f;
    private boolean canSlideOutBorder = true;
    private boolean disableTapAndDrag;
    private Runnable onUnableTapCallback;
    private onAudioClimaxPointClickListener climaxPointClickListener;

    public KGSeekBar(Context context) {
        this(context, null);
    }

    public KGSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public KGSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        pointRadius = Math.round(2 * getResources().getDisplayMetrics().density);
        initStyle();
    }

    /** The skin's colours on the track and the thumb. */
    public void initStyle() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        setProgressTintList(ColorStateList.valueOf(color));
        pointPaint.setColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        correctThumbColor();
    }

    /** The played part of the track in the given colour, in place of the skin's. */
    public void setPlayedProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void correctThumbColor() {
        if (getThumb() != null) {
            getThumb().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    public void setAudioClimaxPointClickListener(onAudioClimaxPointClickListener listener) {
        this.climaxPointClickListener = listener;
    }

    /** Where the climax point stands, 0..1 of the track (0: none). */
    public void setClimaxPointPosPercentage(float percentage) {
        climaxPointPercentage = percentage;
        invalidate();
    }

    public void setCustomPointRadius(int radius) {
        pointRadius = radius;
        invalidate();
    }

    /** The quality and beat marks, 0..1 of the track, drawn when show is true. */
    public void setPointPositions(float qualityPoint, float beatPoint, boolean show) {
        qualityPointPercentage = qualityPoint;
        beatPointPercentage = beatPoint;
        showPoints = show;
        invalidate();
    }

    /** The part of the track the thumb may be dragged in, 0..1 each; outside it only when allowed. */
    public void setSeekRange(float minPercentage, float maxPercentage, boolean canSlideOutBorder) {
        this.minPercentage = Math.max(0f, minPercentage);
        this.maxPercentage = Math.min(1f, Math.max(this.minPercentage, maxPercentage));
        this.canSlideOutBorder = canSlideOutBorder;
    }

    public void setCanSlideOutBorder(boolean canSlideOutBorder) {
        this.canSlideOutBorder = canSlideOutBorder;
    }

    public float getMinPercentage() {
        return minPercentage;
    }

    public float getMaxPercentage() {
        return maxPercentage;
    }

    public int getMinProgress() {
        return Math.round(minPercentage * getMax());
    }

    public int getMaxProgress() {
        return Math.round(maxPercentage * getMax());
    }

    public void setDisableTapAndDrag(boolean disable) {
        this.disableTapAndDrag = disable;
    }

    /** Run when a tap is refused because tapping and dragging are off. */
    public void setOnUnableTapCallback(Runnable callback) {
        this.onUnableTapCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (disableTapAndDrag) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && onUnableTapCallback != null) {
                onUnableTapCallback.run();
            }
            return true;
        }
        boolean climaxPointTapped = event.getAction() == MotionEvent.ACTION_UP && climaxPointClickListener != null
                && climaxPointPercentage > 0f && Math.abs(event.getX() - xOf(climaxPointPercentage)) <= pointRadius * 4;
        if (event.getAction() == MotionEvent.ACTION_DOWN && climaxPointClickListener != null) {
            climaxPointClickListener.hideGuide();
        }
        boolean handled = super.onTouchEvent(event);
        if (!canSlideOutBorder) {
            int progress = getProgress();
            if (event.getAction() == MotionEvent.ACTION_UP && climaxPointClickListener != null && getMax() > 0
                    && (progress < getMinProgress() || progress > getMaxProgress())) {
                climaxPointClickListener.onFeeCheck(progress, progress / (float) getMax());
            }
            if (progress < getMinProgress()) {
                setProgress(getMinProgress());
            } else if (progress > getMaxProgress()) {
                setProgress(getMaxProgress());
            }
        }
        if (climaxPointTapped) {
            climaxPointClickListener.onPointClick(true);
        }
        return handled;
    }

    private float xOf(float percentage) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * percentage;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        if (climaxPointPercentage > 0f) {
            canvas.drawCircle(xOf(climaxPointPercentage), y, pointRadius, pointPaint);
        }
        if (showPoints) {
            if (qualityPointPercentage >= 0f) {
                canvas.drawCircle(xOf(qualityPointPercentage), y, pointRadius, pointPaint);
            }
            if (beatPointPercentage >= 0f) {
                canvas.drawCircle(xOf(beatPointPercentage), y, pointRadius, pointPaint);
            }
        }
    }
}
