/*
 * Builds one element per lyric line, much like LyricLineAdapter, but with multi-row renderers that
 * each receive the configured line spacing. getCount reports one position per entry of getWords()
 * for every lyric type. createElement reads that entry for every type, including type 3.
 * Translation and transliteration produce a LyricContainer with the original above the second
 * text, and the position is stored as the container's index. Alignment and half the item spacing
 * as margins are applied to whatever element results.
 */
package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.util.LyricTextUtil;
import com.zaltatro.framework.lyric4.view.LyricContainer;
import com.zaltatro.framework.lyric4.view.LyricElement;
import com.zaltatro.framework.lyric4.render.BaseLyricLine;
import com.zaltatro.framework.lyric4.render.HighlightLyricLine;
import com.zaltatro.framework.lyric4.render.KaraokeLyricView;
import com.zaltatro.framework.lyric4.render.MultiRowLyricLine;
import com.zaltatro.framework.lyric4.render.StackedLyricView;
import com.zaltatro.framework.lyric4.render.WordLyricLineCompact;

/**
 * 多行歌词适配器
 */

public class PlainLyricLineAdapter implements LyricAdapter<String[]> {

    private Context context;
    private LyricData lyricData;
    private LyricConfig config;

    public PlainLyricLineAdapter(Context context, LyricData lyricData,
            LyricConfig config) {
        this.context = context;
        this.lyricData = lyricData;
        this.config = config;
    }

    @Override
    public int getCount() {
        // Unlike LyricLineAdapter, type 3 is also counted per entry here; null words give 0
        // positions.
        return lyricData.getWords() == null ? 0 : lyricData.getWords().length;
    }

    @Override
    public LyricElement createElement(int position) {
        // Remains null for an unknown lyric type, in which case the margins are skipped and null
        // is returned.
        LyricElement element = null;

        if (lyricData.getLyricType() == 1) {// 普通歌词
            if (config.getTextType() == LyricTextType.Origin) { // 显示原文

                // Word mode picks WordLyricLineCompact, otherwise HighlightLyricLine; the
                // assignments below require both to be MultiRowLyricLine subtypes.
                if (config.isWordMode()) {// 逐字进度
                    element = new WordLyricLineCompact(context,
                            lyricData.getWords()[position], config, position);
                    ((WordLyricLineCompact) element).setLineSpacing(config.getLineSpacing());
                    ((WordLyricLineCompact) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((WordLyricLineCompact) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (WordLyricLineCompact) element,
                            position);
                } else {// 整行进度
                    element = new HighlightLyricLine(context,
                            lyricData.getWords()[position], config, position);
                    ((HighlightLyricLine) element)
                            .setLineSpacing(config.getLineSpacing());
                    ((HighlightLyricLine) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((HighlightLyricLine) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (HighlightLyricLine) element,
                            position);
                }
            } else if (config.getTextType() == LyricTextType.Translation
                    && hasTranslation(lyricData)) {

                // Only the container gets the background colour; the two lines inside are not
                // given one.
                LyricContainer container = new LyricContainer(context);

                element = container;
                container.setBackgroundColor(config.getBackgroundColor());

                // 歌词原文
                MultiRowLyricLine originLine = null;
                if (config.isWordMode()) {// 逐字进度
                    originLine = new WordLyricLineCompact(context,
                            lyricData.getWords()[position], config, position);
                } else {// 整行进度
                    originLine = new HighlightLyricLine(context,
                            lyricData.getWords()[position], config, position);
                }
                // Spacing, alignment and text type are set through the MultiRowLyricLine
                // reference, so they apply to either concrete class.
                originLine.setLineSpacing(config.getLineSpacing());
                applyAlignment(config, originLine, position);
                originLine.setTextType(LyricTextType.Origin);

                // 歌词翻译
                MultiRowLyricLine translationLine = null;

                // A translation entry with exactly one string is passed through
                // LyricTextUtil.splitLines, and the result becomes the rows; entries with zero or
                // several strings are used as they are.
                if (lyricData.getTranslateWords()[position].length == 1) {
                    String[] lyrics = LyricTextUtil.splitLines(lyricData
                            .getTranslateWords()[position][0]);
                    translationLine = new MultiRowLyricLine(context, lyrics,
                            config, position);
                } else {
                    translationLine = new MultiRowLyricLine(context,
                            lyricData.getTranslateWords()[position], config, position);
                }

                translationLine.setLineSpacing(config.getLineSpacing());
                // The top padding separates the translation from the original, because
                // LyricContainer adds each child's paddings when it measures and lays out.
                translationLine.setPaddingTop(config.getTopPadding());
                translationLine.setTextType(LyricTextType.Translation);
                applyAlignment(config, translationLine, position);

                // The order of addChild sets the vertical order: original first, translation
                // beneath.
                container.addChild(originLine);
                container.addChild(translationLine);
                // The index lets ZoomLyricContainer match this container against zoomInIndex and
                // zoomOutIndex; without it the container keeps LyricElement's default of -1.
                container.setIndex(position);
            } else if (config.getTextType() == LyricTextType.Transliteration
                    && hasTransliteration(lyricData)) {

                LyricContainer container = new LyricContainer(context);
                element = container;
                container.setBackgroundColor(config.getBackgroundColor());

                MultiRowLyricLine originLine = null;
                if (config.isWordMode()) {// 逐字进度
                    originLine = new WordLyricLineCompact(context,
                            lyricData.getWords()[position], config, position);
                } else {// 整行进度
                    originLine = new HighlightLyricLine(context,
                            lyricData.getWords()[position], config, position);
                }

                originLine.setLineSpacing(config.getLineSpacing());
                originLine.setTextType(LyricTextType.Origin);
                applyAlignment(config, originLine, position);

                // The transliteration is drawn by KaraokeLyricView from the entry at the same
                // position; unlike the translation, its entry is not passed through splitLines.
                KaraokeLyricView translationLine = new KaraokeLyricView(context,
                        lyricData.getTransliterationWords()[position], config, position);
                translationLine.setLineSpacing(config.getLineSpacing());
                applyAlignment(config, translationLine, position);
                translationLine.setTextType(LyricTextType.Transliteration);
                translationLine.setPaddingTop(config.getTopPadding());

                container.addChild(originLine);
                container.addChild(translationLine);
                container.setIndex(position);
            } else {
                // 如果没有翻译，则仍显示原文
                if (config.isWordMode()) {// 逐字进度
                    // Reached when the requested second text is absent, or when the text type is
                    // none of Origin, Translation or Transliteration; the result matches the
                    // Origin branch.
                    element = new WordLyricLineCompact(context,
                            lyricData.getWords()[position], config, position);
                    ((WordLyricLineCompact) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((WordLyricLineCompact) element).setLineSpacing(config.getLineSpacing());
                    ((WordLyricLineCompact) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (WordLyricLineCompact) element,
                            position);
                } else {// 整行进度
                    element = new HighlightLyricLine(context,
                            lyricData.getWords()[position], config, position);
                    ((HighlightLyricLine) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((HighlightLyricLine) element)
                            .setLineSpacing(config.getLineSpacing());
                    ((HighlightLyricLine) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (HighlightLyricLine) element,
                            position);
                }
            }
        } else if (lyricData.getLyricType() == 2) {// 逐字歌词

            // Type 2 uses StackedLyricView whatever the word mode and text type.
            element = new StackedLyricView(context, lyricData.getWords()[position],
                    config, position);
            ((StackedLyricView) element)
                    .setBackgroundColor(config.getBackgroundColor());
            ((StackedLyricView) element).setLineSpacing(config.getLineSpacing());
            ((StackedLyricView) element).setTextType(LyricTextType.Origin);
            applyAlignment(config, (StackedLyricView) element, position);
        } else if (lyricData.getLyricType() == 3) {// 静态歌词
            // Type 3 builds a MultiRowLyricLine from the entry itself, so each position of a
            // static lyric becomes its own element.
            element = new MultiRowLyricLine(context, lyricData.getWords()[position],
                    config, position);
            ((MultiRowLyricLine) element)
                    .setBackgroundColor(config.getBackgroundColor());
            ((MultiRowLyricLine) element).setLineSpacing(config.getLineSpacing());
            ((MultiRowLyricLine) element).setTextType(LyricTextType.Origin);
            applyAlignment(config, (MultiRowLyricLine) element, position);
        }

        if (element != null) {
            // Integer halving: an item spacing of 9 gives margins of 4 and 4.
            element.setMarginTop(config.getItemSpacing() / 2);
            element.setMarginBottom(config.getItemSpacing() / 2);
        }

        return element;
    }

    /**
     * Only presence is checked, so an empty array counts as no translation.
     */
    private boolean hasTranslation(LyricData data) {
        return data.getTranslateWords() != null && data.getTranslateWords().length > 0;
    }

    private boolean hasTransliteration(LyricData data) {
        return data.getTransliterationWords() != null && data.getTransliterationWords().length > 0;
    }

    /**
     * Alignment 3 alternates by position: position 0 gets 1, position 1 gets 2, position 2 gets 1
     * again. Values 0 to 2 pass through, and any other value changes nothing.
     */
    private void applyAlignment(LyricConfig config, BaseLyricLine line,
            int position) {
        if (config.getAlignment() == 0) {
            line.setAlignment(0);
        } else if (config.getAlignment() == 1) {
            line.setAlignment(1);
        } else if (config.getAlignment() == 2) {
            line.setAlignment(2);
        } else if (config.getAlignment() == 3) {

            // 奇偶行交替对齐
            if (position % 2 == 0) {
                line.setAlignment(1);
            } else {
                line.setAlignment(2);
            }
        }
    }

}
