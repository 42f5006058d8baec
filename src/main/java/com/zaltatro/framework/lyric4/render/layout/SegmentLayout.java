package com.zaltatro.framework.lyric4.render.layout;

import android.graphics.Paint;

/** Lays a lyric line (its words) out in rows that fit a width. */
public interface SegmentLayout {
    /**
     * @param texts      the line's words
     * @param maxWidth   the width the rows have
     * @param paint      the paint the rows are drawn and measured with
     * @param breakWidth a line wider than maxWidth breaks into rows of at most this part of it
     */
    LyricLine[] split(String[] texts, int maxWidth, Paint paint, float breakWidth);
}
