package com.zaltatro.android.app.player.runmode.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The run page's GPS mark: the word "GPS" and three signal bars, lit up to the signal's level
 * (0 none, 1 weak, 2 fair, 3 strong). The level comes either as such or from the number of
 * satellites the fix used. While the run is paused here the bars show grey.
 */
public class GPSsignLayout extends LinearLayout {
    public static final int MAX_LEVEL = 3;

    private final TextView gpsText;
    private final SignalBars bars;
    private boolean hideTextWithoutSignal;
    private boolean localPause;
    private int level;

    public GPSsignLayout(Context context) {
        this(context, null);
    }

    public GPSsignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        gpsText = new TextView(context);
        gpsText.setText("GPS");
        gpsText.setTextColor(Color.WHITE);
        gpsText.setTextSize(12);
        addView(gpsText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bars = new SignalBars(context);
        float density = getResources().getDisplayMetrics().density;
        LayoutParams barParams = new LayoutParams((int) (18 * density), (int) (12 * density));
        barParams.leftMargin = (int) (4 * density);
        addView(bars, barParams);
        refresh();
    }

    /** With true the word "GPS" hides while there is no signal. */
    public void setIsHideGpsTextWithoutSignal(boolean hide) {
        hideTextWithoutSignal = hide;
        refresh();
    }

    /** The run is paused on this page: the bars show grey. */
    public void setLocalPause(boolean paused) {
        localPause = paused;
        refresh();
    }

    /** The signal's level (0 to MAX_LEVEL); source says who measured it (kept for the caller's own use). */
    public void setGpsSignal(int level, int source) {
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
        refresh();
    }

    /** The level from the number of satellites the fix used: none, under 4, under 8, 8 and more. */
    public void updateSignal(int satellites, int source) {
        int newLevel;
        if (satellites <= 0) {
            newLevel = 0;
        } else if (satellites < 4) {
            newLevel = 1;
        } else if (satellites < 8) {
            newLevel = 2;
        } else {
            newLevel = 3;
        }
        setGpsSignal(newLevel, source);
    }

    private void refresh() {
        gpsText.setVisibility(hideTextWithoutSignal && level == 0 ? View.GONE : View.VISIBLE);
        bars.invalidate();
    }

    private class SignalBars extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignalBars(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float gap = getWidth() / (MAX_LEVEL * 3f - 1f);
            float barWidth = gap * 2f;
            for (int i = 0; i < MAX_LEVEL; i++) {
                boolean lit = i < level;
                if (localPause) {
                    paint.setColor(lit ? Color.GRAY : Color.DKGRAY);
                } else {
                    paint.setColor(lit ? (level == 1 ? Color.RED : Color.GREEN) : 0x66FFFFFF);
                }
                float left = i * (barWidth + gap);
                float top = getHeight() * (1f - (i + 1f) / MAX_LEVEL);
                canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
            }
        }
    }
}
