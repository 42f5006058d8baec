package com.zaltatro.android.app.lyrics_video.effect;

import com.zaltatro.android.app.lyrics_video.adapter.LyricsBaseAdapter;

/**
 * A lyric effect that the user picks for a lyric video: its name, how it animates the lines, the
 * text layout (layoutType, alignment, lineCount), an optional effect shader, and whether it hides
 * the lyrics altogether.
 */
public class LyricsEffectItem implements LyricsBaseAdapter.Item {
    public final String name;
    public final LyricsLineAnimator lineAnimator;
    public boolean lyricsHidden;
    public int layoutType;
    public String shaderPath;
    public int alignment;
    public int lineCount = 1;
    public int paddingHorizontal;
    public int paddingVertical;
    private int textAlpha = 255;

    public LyricsEffectItem(String name, LyricsLineAnimator lineAnimator) {
        this.name = name;
        this.lineAnimator = lineAnimator;
    }

    @Override
    public String getName() {
        return name;
    }

    public LyricsEffectItem setLyricsHidden(boolean lyricsHidden) {
        this.lyricsHidden = lyricsHidden;
        return this;
    }

    public LyricsEffectItem setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        return this;
    }

    public LyricsEffectItem setShaderPath(String shaderPath) {
        this.shaderPath = shaderPath;
        return this;
    }

    public LyricsEffectItem setAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    public LyricsEffectItem setLineCount(int lineCount) {
        this.lineCount = lineCount;
        return this;
    }

    /** The lyric text's alpha, 0 to 255. */
    public int getTextAlpha() {
        return textAlpha;
    }

    /** A copy with the same settings, for an export that must not see later changes of the picked item. */
    public LyricsEffectItem copy() {
        LyricsEffectItem item = new LyricsEffectItem(name, lineAnimator);
        item.lyricsHidden = lyricsHidden;
        item.layoutType = layoutType;
        item.shaderPath = shaderPath;
        item.alignment = alignment;
        item.lineCount = lineCount;
        item.paddingHorizontal = paddingHorizontal;
        item.paddingVertical = paddingVertical;
        item.textAlpha = textAlpha;
        return item;
    }
}
