package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.view.LyricElement;

/**
 * A lyric line drawn from its words (texts) with the style of the config it is given: the text
 * paint for lines that are not playing, the highlight paint for the part that has played and the
 * stroke paint for the outline. textType tells which text the line shows (a translation or a
 * transliteration may have a size of its own). playedChars and playedPercent are where the
 * highlight is in the playing line: the character, and how far through it, 0 to 100.
 */
public abstract class BaseLyricLine extends LyricElement {
    protected String[] texts;
    protected LyricConfig lyricStyle;
    protected LyricTextType textType = LyricTextType.Origin;
    /** The content box the line is drawn in: contentBounds itself. */
    protected Rect drawRect;
    protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint strokePaint;
    protected int playedChars;
    protected int playedPercent;
    /** 0 centred, 1 left, 2 right. */
    protected int alignMode;

    public BaseLyricLine(Context context, String[] texts, LyricConfig config) {
        super(context);
        this.texts = texts == null ? new String[0] : texts;
        this.lyricStyle = config;
        this.drawRect = contentBounds;
        this.backgroundColor = config.getBackgroundColor();
    }

    public LyricConfig getConfig() {
        return lyricStyle;
    }

    public void setTextType(LyricTextType textType) {
        this.textType = textType;
    }

    public LyricTextType getTextType() {
        return textType;
    }

    public void setAlignment(int alignMode) {
        this.alignMode = alignMode;
    }

    public int getAlignMode() {
        return alignMode;
    }

    /** The size this line's text type is drawn at. */
    protected float getTypeTextSize() {
        if (LyricTextType.Translation == textType && lyricStyle.getTranslationTextSize() != -1) {
            return lyricStyle.getTranslationTextSize();
        }
        if (LyricTextType.Transliteration == textType && lyricStyle.getTransliterationTextSize() != -1) {
            return lyricStyle.getTransliterationTextSize();
        }
        return lyricStyle.getTextSize();
    }

    /** The paint of a line that is not playing (and of the part of the playing one still to come). */
    protected Paint getTextPaint() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(lyricStyle.getTypeface());
        fillPaint.setFakeBoldText(lyricStyle.isBold());
        fillPaint.setColor(lyricStyle.getTextColor());
        fillPaint.setAlpha(getColorAlpha(lyricStyle.getTextColor()));
        fillPaint.setTextSize(getTypeTextSize());
        return fillPaint;
    }

    /** The paint of the part of the playing line that has played. */
    protected Paint getHighlightPaint() {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(lyricStyle.getTypeface());
        fillPaint.setFakeBoldText(lyricStyle.isBold());
        fillPaint.setColor(lyricStyle.getHighlightColor());
        fillPaint.setAlpha(getColorAlpha(lyricStyle.getHighlightColor()));
        fillPaint.setTextSize(getTypeTextSize());
        return fillPaint;
    }

    /** The paint of the outline drawn under the text while the stroke is on. */
    protected Paint getStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setTypeface(lyricStyle.getTypeface());
        strokePaint.setFakeBoldText(lyricStyle.isBold());
        strokePaint.setStrokeWidth(lyricStyle.getStrokeWidth());
        strokePaint.setColor(lyricStyle.getStrokeColor());
        strokePaint.setAlpha(getColorAlpha(lyricStyle.getStrokeColor()));
        strokePaint.setTextSize(getTypeTextSize());
        return strokePaint;
    }

    /** The alpha of a colour as it is drawn, faded by this line's own alpha. */
    protected int getColorAlpha(int color) {
        return Color.alpha(color) * getAlpha() / 255;
    }
}
