package com.zaltatro.framework.lyric4.render.layout;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks a lyric line into rows: whole when it fits the width, else greedily into rows of at most
 * breakWidth of the width, at a word's start where the word fits a row. There is always at least
 * one row, empty for an empty line.
 */
public class LineBreakLayout implements SegmentLayout {

    @Override
    public LyricLine[] split(String[] texts, int maxWidth, Paint paint, float breakWidth) {
        List<LyricChar> chars = new ArrayList<>();
        List<Boolean> wordStarts = new ArrayList<>();
        float total = 0;
        if (texts != null) {
            for (int word = 0; word < texts.length; word++) {
                String text = texts[word];
                if (text == null) {
                    continue;
                }
                boolean first = true;
                for (int i = 0; i < text.length(); ) {
                    int end = text.offsetByCodePoints(i, 1);
                    String ch = text.substring(i, end);
                    float width = paint.measureText(ch);
                    chars.add(new LyricChar(ch, word, width, chars.size()));
                    wordStarts.add(first);
                    first = false;
                    total += width;
                    i = end;
                }
            }
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float rowWidth = maxWidth;
        if (total > maxWidth && breakWidth > 0 && breakWidth < 1) {
            rowWidth = maxWidth * breakWidth;
        }
        List<LyricLine> rows = new ArrayList<>();
        int start = 0;
        while (start < chars.size() || rows.isEmpty()) {
            int end = start;
            float width = 0;
            int lastWordStart = -1;
            while (end < chars.size() && (end == start || width + chars.get(end).getWidth() <= rowWidth)) {
                if (end > start && wordStarts.get(end)) {
                    lastWordStart = end;
                }
                width += chars.get(end).getWidth();
                end++;
            }
            // a word that does not end in this row starts the next one, when it is not the first
            if (end < chars.size() && !wordStarts.get(end) && lastWordStart > start) {
                end = lastWordStart;
            }
            rows.add(row(chars.subList(start, end), metrics));
            start = end;
            if (chars.isEmpty()) {
                break;
            }
        }
        return rows.toArray(new LyricLine[rows.size()]);
    }

    private static LyricLine row(List<LyricChar> chars, Paint.FontMetrics metrics) {
        StringBuilder text = new StringBuilder();
        float width = 0;
        for (LyricChar ch : chars) {
            text.append(ch.getChar());
            width += ch.getWidth();
        }
        LyricLine line = new LyricLine();
        line.setText(text.toString());
        line.setChars(chars.toArray(new LyricChar[chars.size()]));
        line.setWidth(width);
        line.setHeight(metrics.bottom - metrics.top);
        // from the row's middle down to the baseline
        line.setOffsetY(-(metrics.top + metrics.bottom) / 2f);
        return line;
    }
}
