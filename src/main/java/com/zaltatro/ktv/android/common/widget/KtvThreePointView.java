package com.zaltatro.ktv.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The three dots that count down the last three seconds before a lyric line starts: refresh gets
 * how far (ms) into those three seconds the song is, and as many dots as whole seconds are left
 * show in the highlight colour, the others in the normal colour. A negative time, or one past the
 * three seconds, hides the dots.
 */
public class KtvThreePointView extends View {
    private static final long COUNTDOWN_MS = 3000L;
    private static final int POINTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0x66000000;
    private int highlightColor = 0xFFFFFFFF;
    private int litPoints = -1;

    public KtvThreePointView(Context context) {
        super(context);
    }

    public KtvThreePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KtvThreePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void config(int normalColor, int highlightColor) {
        this.normalColor = normalColor;
        this.highlightColor = highlightColor;
        invalidate();
    }

    public void refresh(long elapsedMs) {
        int lit;
        if (elapsedMs < 0 || elapsedMs >= COUNTDOWN_MS) {
            lit = -1;
        } else {
            lit = POINTS - (int) (elapsedMs / 1000L);
        }
        if (lit != litPoints) {
            litPoints = lit;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (litPoints < 0) {
            return;
        }
        float h = getHeight();
        float slot = getWidth() / (float) POINTS;
        float radius = Math.min(h, slot) / 4f;
        for (int i = 0; i < POINTS; i++) {
            paint.setColor(i < litPoints ? highlightColor : normalColor);
            canvas.drawCircle(slot * i + slot / 2f, h / 2f, radius, paint);
        }
    }
}
