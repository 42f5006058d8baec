package com.zaltatro.framework.lyric4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A lyric view of fixed height: the playing line, broken into rows when it is too wide, and
 * under it the next line as long as there is room. Without a lyric it shows the default message.
 */
public class FixLineLyricView extends BaseLyricView {
    private static final float HIGHLIGHT_SCALE = 1.1f;
    private boolean singleLine;

    public FixLineLyricView(Context context) {
        super(context);
    }

    public FixLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixLineLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether only the playing line shows, without the next one under it. */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LyricData data = getLyricManager().getLyricData();
        int line = findLine(data, getLyricManager().getPosition());
        if (data == null || data.failed || data.getWords() == null || data.getWords().length == 0) {
            drawCentred(canvas, message, defaultMessageColor, textSize);
            return;
        }
        float size = scaleHighLightWord ? textSize * HIGHLIGHT_SCALE : textSize;
        List<String> rows = breakRows(lineText(data, Math.max(line, 0)), size);
        Paint.FontMetrics metrics = metrics(size);
        float rowHeight = metrics.descent - metrics.ascent;
        float y = getPaddingTop() - metrics.ascent;
        int color = line >= 0 ? isPressed() ? pressColor : highLightColor : textColor;
        for (String row : rows) {
            drawRow(canvas, row, y, color, size);
            y += rowHeight + cellRowMargin;
        }
        // the next line, in the text colour, when it fits
        Paint.FontMetrics nextMetrics = metrics(textSize);
        float nextY = y - cellRowMargin + cellLineSpacing + subLyricMarginTop - nextMetrics.ascent;
        int next = Math.max(line, 0) + 1;
        if (!singleLine && next < data.getWords().length && nextY + nextMetrics.descent <= getHeight() - getPaddingBottom()) {
            drawRow(canvas, lineText(data, next), nextY, textColor, textSize);
        }
    }

    private Paint.FontMetrics metrics(float size) {
        paint.setTextSize(size);
        return paint.getFontMetrics();
    }

    private void drawCentred(Canvas canvas, String text, int color, float size) {
        Paint.FontMetrics metrics = metrics(size);
        float y = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        drawRow(canvas, text, y, color, size);
    }

    /** The line as it is drawn: whole when it fits the width, else in rows of breakFactor of it. */
    private List<String> breakRows(String text, float size) {
        List<String> rows = new ArrayList<>();
        paint.setTextSize(size);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || paint.measureText(text) <= width) {
            rows.add(text);
            return rows;
        }
        float rowWidth = width * breakFactor;
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, rowWidth, null);
            if (count <= 0) {
                count = 1;
            }
            rows.add(text.substring(start, start + count));
            start += count;
        }
        return rows;
    }
}
