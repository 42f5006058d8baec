package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The ring around the playing bar's play button: a faint full circle with the part of the song
 * played drawn over it in the skin's progress colour.
 */
public class KGMiniPlayingBarPlayBtnProgressBg extends View {
    private static final float STROKE_DP = 2f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean enableProgress;
    private boolean enableCircle;
    private float fraction;

    public KGMiniPlayingBarPlayBtnProgressBg(Context context) {
        this(context, null);
    }

    public KGMiniPlayingBarPlayBtnProgressBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = STROKE_DP * context.getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(stroke);
        circlePaint.setColor(Color.argb(0x33, 0x80, 0x80, 0x80));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        updateSkin();
    }

    public void setEnableProgress(boolean enable) {
        enableProgress = enable;
        invalidate();
    }

    public void setEnableCircle(boolean enable) {
        enableCircle = enable;
        invalidate();
    }

    /**
     * The part played: 0 to 1, or in the thousandths the bar's seek bar counts in (above 1).
     */
    public void setFraction(float fraction) {
        float value = fraction > 1f ? fraction / 1000f : fraction;
        this.fraction = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public void updateSkin() {
        progressPaint.setColor(SkinManager2.getInstance().getColor("skin_playing_bar_progress",
                com.zaltatro.android.remix.R.color.skin_playing_bar_progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2f;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (enableCircle) {
            canvas.drawOval(bounds, circlePaint);
        }
        if (enableProgress && fraction > 0f) {
            canvas.drawArc(bounds, -90f, 360f * fraction, false, progressPaint);
        }
    }
}
