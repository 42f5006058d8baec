package com.zaltatro.segue.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric3.config.StartOffsetMode;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;

/**
 * The lyric of a relay (segue) page: the lines of the song in many rows, the playing one in the
 * play colour (larger when the play cell is big), the others in the not-play colour. Once a range
 * is set only the passage's lines (those starting from start up to end, in ms) show. While
 * rendering is off (the page is busy merging) nothing is drawn.
 */
public class KtvSegueLyricView extends MultipleLineLyricView {
    private StartOffsetMode startOffsetMode = StartOffsetMode.FIRST;
    private boolean needRender = true;
    private long rangeStart = -1;
    private long rangeEnd = -1;

    public KtvSegueLyricView(Context context) {
        super(context);
    }

    public KtvSegueLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The space between two lines, in pixels. */
    public void setCellMargin(int margin) {
        setCellLineSpacing(margin);
    }

    /** Where the lyric's timing starts; FIRST, the first line, is the only mode. */
    public void setStartOffsetMode(StartOffsetMode mode) {
        startOffsetMode = mode == null ? StartOffsetMode.FIRST : mode;
    }

    public StartOffsetMode getStartOffsetMode() {
        return startOffsetMode;
    }

    public void setPlayFrontColor(int color) {
        setTextHighLightColor(color);
    }

    public void setNotPlayColor(int color) {
        setTextColor(color);
    }

    /** Whether the playing line is drawn larger. */
    public void setPlayCellBig(boolean big) {
        setHighLightZoomEnable(big);
    }

    /** Whether the top and bottom rows fade out at the edges. */
    public void setFadeMode(boolean fade) {
        setVerticalFadingEdgeEnabled(fade);
        if (fade) {
            setFadingEdgeLength(getResources().getDisplayMetrics().heightPixels / 20);
        }
        invalidate();
    }

    public void setNeedRender(boolean needRender) {
        this.needRender = needRender;
        if (needRender) {
            invalidate();
        }
    }

    /** Shows only the lines starting from start up to end (ms); a negative end shows all. */
    public void setRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!needRender) {
            return;
        }
        LyricData data = hasLyric() ? getLyricManager().getLyricData() : null;
        long[] starts = data == null ? null : data.getStartTimes();
        if (rangeEnd < 0 || starts == null) {
            super.onDraw(canvas);
            return;
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < starts.length; i++) {
            if (starts[i] >= rangeStart && starts[i] <= rangeEnd) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (first < 0) {
            super.onDraw(canvas);
            return;
        }
        int current = Math.min(Math.max(findLine(data, getLyricManager().getPosition()), first), last);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float step = metrics.descent - metrics.ascent + cellLineSpacing + cellRowMargin;
        float centre = getHeight() / 2f;
        for (int i = first; i <= last; i++) {
            float y = centre + (i - current) * step - (metrics.ascent + metrics.descent) / 2f;
            if (y + metrics.descent < 0 || y + metrics.ascent > getHeight()) {
                continue;
            }
            drawRow(canvas, lineText(data, i), y, i == current ? highLightColor : textColor, textSize);
        }
    }
}
