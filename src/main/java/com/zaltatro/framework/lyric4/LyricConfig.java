package com.zaltatro.framework.lyric4;

import android.graphics.Color;
import android.graphics.Typeface;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;

/**
 * What a lyric view hands to the lines that it draws: their style (sizes, colours, stroke,
 * alignment, spacing) and where the song is (the playing line, the word playing in it and how far
 * that word has played, 0 to 100). Sizes are in pixels; -1 for a translation or transliteration
 * size means the text size.
 */
public class LyricConfig {
    private float textSize = 36;
    private float zoomRatio = 1f;
    private int textColor = Color.WHITE;
    private int highlightColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private float strokeWidth = 1f;
    private float strokeOffset = 1f;
    private boolean strokeEnabled;
    private boolean bold;
    private Typeface typeface = Typeface.DEFAULT;
    private float translationTextSize = -1;
    private float transliterationTextSize = -1;
    private float breakWidth = 1f;
    private boolean doubleLineMode;
    private String customText;
    private LyricTextType textType = LyricTextType.Origin;
    private boolean wordMode = true;
    private int backgroundColor = Color.TRANSPARENT;
    private int topPadding;
    private int itemSpacing;
    private int lineSpacing;
    private int alignment;
    private int currentLineIndex = -1;
    private int currentPosition;
    private int currentPercent;

    /**
     * Works out the playing line, the word playing in it and how far through that word the
     * position is, from the start times of the lyric's lines and words.
     */
    public void updatePlayState(LyricData data, long position) {
        long[] starts = data == null ? null : data.getStartTimes();
        int line = -1;
        if (starts != null) {
            for (int i = 0; i < starts.length && starts[i] <= position; i++) {
                line = i;
            }
        }
        currentLineIndex = line;
        currentPosition = 0;
        currentPercent = 0;
        if (line < 0) {
            return;
        }
        long[][] wordStarts = data.getWordStartTimes();
        long[][] wordDurations = data.getWordDurations();
        if (wordStarts == null || line >= wordStarts.length || wordStarts[line] == null || wordStarts[line].length == 0
                || wordDurations == null || line >= wordDurations.length || wordDurations[line] == null) {
            // without word times the line plays as a whole over its duration
            long[] durations = data.getDurations();
            long duration = durations != null && line < durations.length ? durations[line] : 0;
            String[][] words = data.getWords();
            int count = words != null && line < words.length && words[line] != null ? words[line].length : 0;
            if (duration <= 0 || count == 0) {
                currentPosition = count;
                return;
            }
            float played = Math.min(1f, (position - starts[line]) / (float) duration) * count;
            currentPosition = Math.min((int) played, count);
            currentPercent = (int) ((played - (int) played) * 100);
            return;
        }
        // word start times are counted from the start of their line
        long inLine = position - starts[line];
        long[] lineWordStarts = wordStarts[line];
        int word = 0;
        for (int i = 0; i < lineWordStarts.length && lineWordStarts[i] <= inLine; i++) {
            word = i;
        }
        long wordDuration = word < wordDurations[line].length ? wordDurations[line][word] : 0;
        long inWord = inLine - lineWordStarts[word];
        if (wordDuration <= 0 || inWord >= wordDuration) {
            currentPosition = word + 1;
            currentPercent = 0;
        } else {
            currentPosition = word;
            currentPercent = (int) (Math.max(0, inWord) * 100 / wordDuration);
        }
    }

    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public float getZoomRatio() { return zoomRatio; }
    public void setZoomRatio(float zoomRatio) { this.zoomRatio = zoomRatio; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getHighlightColor() { return highlightColor; }
    public void setHighlightColor(int highlightColor) { this.highlightColor = highlightColor; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }
    public float getStrokeOffset() { return strokeOffset; }
    public void setStrokeOffset(float strokeOffset) { this.strokeOffset = strokeOffset; }
    public boolean isStrokeEnabled() { return strokeEnabled; }
    public void setStrokeEnabled(boolean strokeEnabled) { this.strokeEnabled = strokeEnabled; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public Typeface getTypeface() { return typeface; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
    public float getTranslationTextSize() { return translationTextSize; }
    public void setTranslationTextSize(float size) { this.translationTextSize = size; }
    public float getTransliterationTextSize() { return transliterationTextSize; }
    public void setTransliterationTextSize(float size) { this.transliterationTextSize = size; }
    /** A line wider than the view breaks into rows of at most this part of the width. */
    public float getBreakWidth() { return breakWidth; }
    public void setBreakWidth(float breakWidth) { this.breakWidth = breakWidth; }
    public boolean isDoubleLineMode() { return doubleLineMode; }
    public void setDoubleLineMode(boolean doubleLineMode) { this.doubleLineMode = doubleLineMode; }
    /** The message a static lyric shows in place of its lines; null for the default one. */
    public String getCustomText() { return customText; }
    public void setCustomText(String customText) { this.customText = customText; }
    public LyricTextType getTextType() { return textType; }
    public void setLanguage(LyricTextType textType) { this.textType = textType == null ? LyricTextType.Origin : textType; }
    /** Whether a line lights up word by word, rather than as a whole. */
    public boolean isWordMode() { return wordMode; }
    public void setWordMode(boolean wordMode) { this.wordMode = wordMode; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    /** The gap above a translation, under its line. */
    public int getTopPadding() { return topPadding; }
    public void setTopPadding(int topPadding) { this.topPadding = topPadding; }
    /** The gap between two lines, half above and half below each. */
    public int getItemSpacing() { return itemSpacing; }
    public void setItemSpacing(int itemSpacing) { this.itemSpacing = itemSpacing; }
    /** The gap between the rows that a long line is broken into. */
    public int getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(int lineSpacing) { this.lineSpacing = lineSpacing; }
    /** 0 centred, 1 left, 2 right, 3 left and right by turns. */
    public int getAlignment() { return alignment; }
    public void setAlignment(int alignment) { this.alignment = alignment; }
    public int getCurrentLineIndex() { return currentLineIndex; }
    /** The index of the word playing in the playing line. */
    public int getCurrentPosition() { return currentPosition; }
    /** How far the playing word has played, 0 to 100. */
    public int getCurrentPercent() { return currentPercent; }
}
