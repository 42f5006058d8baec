/*
 * Turns a text whose highlighted runs are wrapped in <#.> markers into a SpannableStringBuilder
 * with the markers removed and each marked character colored by the skin's HEADLINE_TEXT color.
 * build computes the span and stores the task in UserCenterCache under its key, where LyricLine
 * finds it. setPending(true) makes the next getSpanned rebuild once before returning.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class LyricHighlightTask {
    private String key;
    private String text;
    private String keyword;
    private SpannableStringBuilder spanned;
    private int color;
    private float weight;
    private boolean pending;

    public LyricHighlightTask(String key, String text, String keyword, int color, float weight) {
        this.key = key;
        this.text = text;
        this.keyword = keyword;
        this.color = color;
        this.weight = weight;
    }

    /**
     * Returns null until build has run; a pending task clears the flag and rebuilds on this call.
     */
    public SpannableStringBuilder getSpanned() {
        if (this.pending) {
            this.pending = false;
            build();
        }
        return spanned;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * Joins the two values with an underscore, e.g. 123 and 2 give "123_2".
     */
    public static String buildKey(long a, int b) {
        return String.valueOf(a) + '_' + b;
    }

    public void build() {
        spanned = highlight(text, keyword, color, weight);
        UserCenterCache.getInstance().putTask(this.key, this);
    }

    private SpannableStringBuilder highlight(String content, String userInput, int type, float fontSize) {
        // A blank keyword returns the text unchanged, markers included.
        if (TextUtils.isEmpty(userInput.trim())) {
            return new SpannableStringBuilder(content);
        }

        String keyWord = normalizeKeyword(userInput);
        ArrayList<Integer> highlightIndexes = new ArrayList<>();
        // Indices are taken from the marked text before the markers are stripped;
        // collectMatchIndices sums only piece lengths, so they already point into the stripped
        // text.
        collectMatchIndices(highlightIndexes, content, keyWord);

        content = content.replace("<#.>", "");
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        try {
            Iterator<Integer> it = highlightIndexes.iterator();
            while (it.hasNext()) {
                int value = it.next().intValue();
                builder.setSpan(new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)), value, value + 1, 33);
            }
        } catch (Exception e) {
            new RuntimeException("from LyricCalculateTask-matchLyric & source=" + content + " | keyWord=" + keyWord);
        }

        return builder;
    }

    private String normalizeKeyword(String keyWord) {
        return DisplayUtils.normalize(keyWord);
    }

    private void collectMatchIndices(ArrayList<Integer> indices, String content, String keyWord) {
        if (indices == null) {
            return;
        }

        indices.clear();
        String[] dividedContents = content.split("<#.>");
        int lastKeyEnd = content.lastIndexOf("<#.>") + 4;
        int contentLength = content.length();
        boolean endsWithKey = false;
        if (lastKeyEnd == contentLength) {
            endsWithKey = true;
        }

        // Pieces alternate plain and marked, so odd-indexed pieces are highlighted:
        // "ab<#.>cd<#.>ef" splits into ab, cd, ef, max is 3, and indices 2 and 3 (cd in "abcdef")
        // are added. split drops a trailing empty piece, so "ab<#.>cd<#.>" yields two pieces and
        // passes only through endsWithKey. An even count without a marker at the end makes max
        // drop the last piece, which follows an unclosed marker.
        if (dividedContents != null && (dividedContents.length > 2 || (dividedContents.length == 2 && endsWithKey))) {
            int pieceCount = dividedContents.length;
            int max = (!endsWithKey || (pieceCount + 1) % 2 != 0) ? (endsWithKey || pieceCount % 2 != 0) ? pieceCount : pieceCount - 1 : pieceCount - 1;
            int startIndex = 0;
            for (int j = 0; j < max; j++) {

                // 奇数段位于标记之间，需要高亮
                if (j % 2 == 1) {
                    int endIndex = dividedContents[j].length() + startIndex;
                    for (int p = startIndex; p < endIndex; p++) {
                        indices.add(Integer.valueOf(p));
                    }
                }
                startIndex += dividedContents[j].length();
            }

        }
    }

}
