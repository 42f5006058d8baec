package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.render.layout.LyricLine;

/**
 * A lyric line drawn whole, broken into rows when it is too wide: while it is the playing line
 * and highlightWhenPlaying is on, in the highlight paint, else in the text paint.
 */
public class TranslationLyricLine extends MultiRowLyricLine {
    private final boolean highlightWhenPlaying;

    public TranslationLyricLine(Context context, String[] words, LyricConfig config, int index,
                                boolean highlightWhenPlaying) {
        super(context, words, config, index);
        this.highlightWhenPlaying = highlightWhenPlaying;
    }

    /** Whether the song is at this line now. */
    protected boolean isPlaying() {
        return getConfig().getCurrentLineIndex() == index;
    }

    @Override
    protected void drawSegment(Canvas canvas, LyricLine segment, String text, float offsetX,
                               float offsetY, Paint paint, int start, int end, RectF segmentBounds) {
        if (lyricStyle.isStrokeEnabled()) {
            canvas.drawText(text, offsetX - lyricStyle.getStrokeOffset(),
                    offsetY + lyricStyle.getStrokeOffset(), getStrokePaint());
        }
        Paint fill = highlightWhenPlaying && isPlaying() ? getHighlightPaint() : getTextPaint();
        canvas.drawText(text, offsetX, offsetY, fill);
    }
}
