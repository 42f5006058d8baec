/*
 * Builds one drawable element per lyric line, choosing the renderer from the lyric type in
 * LyricData and from the text type and word mode in LyricConfig. getCount gives the number of
 * positions, and createElement is then called for each position in 0..getCount()-1. Showing only
 * the original yields a single line object. Translation or transliteration yields a LyricContainer
 * that holds the original line above the second text. Each element leaves createElement with an
 * alignment from applyAlignment and with half the configured item spacing as its top and bottom
 * margins.
 */
package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;
import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.framework.lyric4.view.LyricContainer;
import com.zaltatro.framework.lyric4.view.LyricElement;
import com.zaltatro.framework.lyric4.render.BaseLyricLine;
import com.zaltatro.framework.lyric4.render.PlainLyricLine;
import com.zaltatro.framework.lyric4.render.PlainTextLine;
import com.zaltatro.framework.lyric4.render.SyllableLyricLine;
import com.zaltatro.framework.lyric4.render.TranslationLyricLine;
import com.zaltatro.framework.lyric4.render.WordLyricLine;

/**
 * 多行歌词适配器
 */

public class LyricLineAdapter implements LyricAdapter<String[]> {

    private Context context;
    private LyricData lyricData;
    private LyricConfig config;

    public LyricLineAdapter(Context context, LyricData lyricData,
            LyricConfig config) {
        this.context = context;
        this.config = config;
        this.lyricData = lyricData;
    }

    @Override
    public int getCount() {

        // Type 3 always reports exactly one position, whatever getWords holds, because
        // createElement builds that element from the config alone.
        if (lyricData.getLyricType() == 3) {// 静态歌词
            return 1;
        }

        // Other types get one position per entry of getWords(); a null array gives 0, so no
        // element is requested.
        return lyricData.getWords() == null ? 0 : lyricData.getWords().length;
    }

    @Override
    public LyricElement createElement(int position) {
        // Stays null when getLyricType is not 1, 2 or 3; the margin step is then skipped and the
        // caller receives null.
        LyricElement element = null;

        if (lyricData.getLyricType() == 1) {// 普通歌词
            if (config.getTextType() == LyricTextType.Origin) { // 显示原文

                // Word mode draws the original with WordLyricLine, otherwise with PlainLyricLine;
                // the same pair is chosen again in each branch below.
                if (config.isWordMode()) {// 逐字进度
                    element = new WordLyricLine(context, lyricData.getWords()[position],
                            config, position);
                    ((WordLyricLine) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((WordLyricLine) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (WordLyricLine) element, position);
                } else {// 整行进度
                    element = new PlainLyricLine(context,
                            lyricData.getWords()[position], config, position);
                    ((PlainLyricLine) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((PlainLyricLine) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (PlainLyricLine) element, position);
                }
            } else if (config.getTextType() == LyricTextType.Translation
                    && hasTranslation(lyricData)) {

                // The container, not its children, takes the background colour and later the
                // item-spacing margins, so the pair acts as one list item.
                LyricContainer container = new LyricContainer(context);
                element = container;
                container.setBackgroundColor(config.getBackgroundColor());

                // Declared as TranslationLyricLine so that either WordLyricLine or PlainLyricLine
                // can be assigned and configured through one reference.
                TranslationLyricLine originLine = null;
                if (config.isWordMode()) {// 逐字进度
                    originLine = new WordLyricLine(context,
                            lyricData.getWords()[position], config, position);
                } else {// 整行进度
                    originLine = new PlainLyricLine(context,
                            lyricData.getWords()[position], config, position);
                }

                applyAlignment(config, originLine, position);
                originLine.setTextType(LyricTextType.Origin);

                // Reads the translation entry at the same position as the original, pairing the
                // two arrays index for index.
                TranslationLyricLine translationLine = new TranslationLyricLine(
                        context, lyricData.getTranslateWords()[position], config, position, true);
                applyAlignment(config, translationLine, position);
                translationLine.setTextType(LyricTextType.Translation);
                // The top padding separates the translation from the original, because
                // LyricContainer adds each child's paddings when it sums heights and stacks
                // children.
                translationLine.setPaddingTop(config.getTopPadding());

                // Children are stacked in the order they are added, so the original sits above the
                // translation.
                container.addChild(originLine);
                container.addChild(translationLine);

            } else if (config.getTextType() == LyricTextType.Transliteration
                    && hasTransliteration(lyricData)) {

                LyricContainer container = new LyricContainer(context);
                element = container;
                container.setBackgroundColor(config.getBackgroundColor());

                TranslationLyricLine originLine = null;
                if (config.isWordMode()) {// 逐字进度
                    originLine = new WordLyricLine(context,
                            lyricData.getWords()[position], config, position);
                } else {// 整行进度
                    originLine = new PlainLyricLine(context,
                            lyricData.getWords()[position], config, position);
                }

                applyAlignment(config, originLine, position);
                originLine.setTextType(LyricTextType.Origin);

                // The transliteration always uses PlainLyricLine, with no word-mode variant, and
                // takes the transliteration entry at the same position.
                PlainLyricLine translationLine = new PlainLyricLine(context,
                        lyricData.getTransliterationWords()[position], config, position);
                applyAlignment(config, translationLine, position);
                translationLine.setTextType(LyricTextType.Transliteration);
                translationLine.setPaddingTop(config.getTopPadding());

                container.addChild(originLine);
                container.addChild(translationLine);
            } else {
                // 如果没有翻译，则仍显示原文
                if (config.isWordMode()) {// 逐字进度
                    // Also reached when transliteration is requested without data, or for any
                    // other text type; it builds the same element as the Origin branch.
                    element = new WordLyricLine(context,
                            lyricData.getWords()[position], config, position);
                    ((WordLyricLine) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((WordLyricLine) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (WordLyricLine) element, position);
                } else {// 整行进度
                    element = new PlainLyricLine(context,
                            lyricData.getWords()[position], config, position);
                    ((PlainLyricLine) element)
                            .setBackgroundColor(config.getBackgroundColor());
                    ((PlainLyricLine) element)
                            .setTextType(LyricTextType.Origin);
                    applyAlignment(config, (PlainLyricLine) element, position);
                }
            }
        } else if (lyricData.getLyricType() == 2) {// 逐字歌词

            // Type 2 always uses SyllableLyricLine and ignores the word mode and text type, so no
            // second text is shown.
            element = new SyllableLyricLine(context,
                    lyricData.getWords()[position], config, position);
            ((SyllableLyricLine) element)
                    .setBackgroundColor(config.getBackgroundColor());
            ((SyllableLyricLine) element)
                    .setTextType(LyricTextType.Origin);
            applyAlignment(config, (SyllableLyricLine) element, position);
        } else if (lyricData.getLyricType() == 3) {// 静态歌词
            // Type 3 builds PlainTextLine from the config only; the position affects nothing but
            // the alternating alignment.
            element = new PlainTextLine(context, config);
            ((PlainTextLine) element)
                    .setBackgroundColor(config.getBackgroundColor());
            ((PlainTextLine) element)
                    .setTextType(LyricTextType.Origin);
            applyAlignment(config, (PlainTextLine) element, position);
        }

        if (element != null) {
            // Spacing is halved with integer division, e.g. 15 gives 7 above and 7 below, so
            // neighbouring items end up 14 apart.
            element.setMarginTop(config.getItemSpacing() / 2);
            element.setMarginBottom(config.getItemSpacing() / 2);
        }

        return element;
    }

    /**
     * An empty array counts the same as a missing one.
     */
    private boolean hasTranslation(LyricData data) {
        return data.getTranslateWords() != null && data.getTranslateWords().length > 0;
    }

    private boolean hasTransliteration(LyricData data) {
        return data.getTransliterationWords() != null && data.getTransliterationWords().length > 0;
    }

    /**
     * Values 0, 1 and 2 are passed through unchanged. Value 3 alternates by position, so position
     * 4 gets 1 and position 5 gets 2. Any other value leaves the line's alignment as it was.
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
