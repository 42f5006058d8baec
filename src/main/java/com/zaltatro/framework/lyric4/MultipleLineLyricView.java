package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;

/**
 * A lyric view of many lines: the playing line in the middle, highlighted and, with the zoom on,
 * drawn larger, and as many lines before and after it as the height holds.
 */
public class MultipleLineLyricView extends BaseLyricView {
    private boolean highLightZoomEnable;
    private float textHighLightZoom = 1f;

    public MultipleLineLyricView(Context context) {
        super(context);
    }

    public MultipleLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighLightZoomEnable(boolean enable) {
        highLightZoomEnable = enable;
        invalidate();
    }

    /** How much larger the playing line is drawn while the zoom is on (1 is the same size). */
    public void setTextHighLightZoom(float zoom) {
        textHighLightZoom = zoom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasLyric()) {
            paint.setTextSize(textSize);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            drawRow(canvas, defaultMsg, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f,
                    defaultMessageColor, textSize);
            return;
        }
        LyricData data = LyricManager.getInstance().getLyricData();
        int current = Math.max(findLine(data, LyricManager.getInstance().getPosition()), 0);
        float zoom = highLightZoomEnable ? textHighLightZoom : 1f;
        float currentSize = textSize * zoom * (scaleHighLightWord ? 1.1f : 1f);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float step = metrics.descent - metrics.ascent + cellLineSpacing + cellRowMargin;
        float centre = getHeight() / 2f;
        int count = data.getWords().length;
        int reach = (int) Math.ceil(centre / step) + 1;
        for (int i = Math.max(0, current - reach); i < Math.min(count, current + reach + 1); i++) {
            boolean playing = i == current;
            float size = playing ? currentSize : textSize;
            float y = centre + (i - current) * step - (metrics.ascent + metrics.descent) / 2f;
            if (i > current) {
                y += subLyricMarginTop;
            }
            drawRow(canvas, lineText(data, i), y, playing ? isPressed() ? pressColor : highLightColor : textColor, size);
        }
    }
}
