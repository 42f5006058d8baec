package com.zaltatro.framework.lyric4.render.layout;

/**
 * One drawn row of a lyric line: its text and characters, its size, the shift from the row's
 * left edge (offsetX) and from the row's middle to the text baseline (offsetY), and the gap after
 * it.
 */
public class LyricLine {
    private String text = "";
    private LyricChar[] chars = new LyricChar[0];
    private float width;
    private float height;
    private float offsetX;
    private float offsetY;
    private float spacing;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public LyricChar[] getChars() { return chars; }
    public void setChars(LyricChar[] chars) { this.chars = chars; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public float getOffsetX() { return offsetX; }
    public void setOffsetX(float offsetX) { this.offsetX = offsetX; }
    public float getOffsetY() { return offsetY; }
    public void setOffsetY(float offsetY) { this.offsetY = offsetY; }
    public float getSpacing() { return spacing; }
    public void setSpacing(float spacing) { this.spacing = spacing; }
}
