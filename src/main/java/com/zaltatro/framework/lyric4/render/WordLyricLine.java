package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.render.layout.LyricChar;
import com.zaltatro.framework.lyric4.render.layout.LyricLine;

/**
 * A lyric line that lights up word by word while it plays: the words before the playing one in
 * the highlight paint, the playing word as far as it has played, the rest in the text paint.
 */
public class WordLyricLine extends TranslationLyricLine {

    public WordLyricLine(Context context, String[] words, LyricConfig config, int index) {
        super(context, words, config, index, true);
    }

    @Override
    protected void drawSegment(Canvas canvas, LyricLine segment, String text, float offsetX,
                               float offsetY, Paint paint, int start, int end, RectF segmentBounds) {
        if (lyricStyle.isStrokeEnabled()) {
            canvas.drawText(text, offsetX - lyricStyle.getStrokeOffset(),
                    offsetY + lyricStyle.getStrokeOffset(), getStrokePaint());
        }
        canvas.drawText(text, offsetX, offsetY, getTextPaint());
        if (!isPlaying()) {
            return;
        }
        int word = getConfig().getCurrentPosition();
        float played = 0;
        for (LyricChar ch : segment.getChars()) {
            if (ch.getTime() < word) {
                played += ch.getWidth();
            } else if (ch.getTime() == word) {
                played += ch.getWidth() * getConfig().getCurrentPercent() / 100f;
            }
        }
        if (played <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(segmentBounds.left, segmentBounds.top,
                Math.min(segmentBounds.right, segmentBounds.left + played), segmentBounds.bottom);
        canvas.drawText(text, offsetX, offsetY, getHighlightPaint());
        canvas.restore();
    }
}
