package com.zaltatro.framework.model;

/**
 * The lyric font the user last picked on the lyric share page: its id (-1 for the default font),
 * its label, the size value and the style (1 for a super-VIP font) it came with.
 */
public class PlayInfo {
    private final int fontId;
    private final String fontLabel;
    private final int fontSize;
    private final int fontStyle;

    public PlayInfo(int fontId, String fontLabel, int fontSize, int fontStyle) {
        this.fontId = fontId;
        this.fontLabel = fontLabel;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
    }

    public int getFontId() {
        return fontId;
    }

    public String getFontLabel() {
        return fontLabel;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }
}
