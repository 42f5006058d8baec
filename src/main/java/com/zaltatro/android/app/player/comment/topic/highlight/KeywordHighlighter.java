/*
 * Builds colored text in which each case-sensitive occurrence of a keyword gets a
 * ForegroundColorSpan. findAllMatches collects the non-overlapping match ranges,
 * highlightWithColor puts one span on each range, the two public color variants choose the color,
 * and highlightWithHeadlineColor also wraps the result in # marks.
 */
package com.zaltatro.android.app.player.comment.topic.highlight;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;

public class KeywordHighlighter {

   /**
    * 构建话题样式的文本：整段文本前后加 #，关键字使用 headline 颜色
    */
   public static CharSequence highlightWithHeadlineColor(String text, String keyword) {
      CharSequence span = highlightWithThemeColor(text, keyword);

      SpannableStringBuilder builder = new SpannableStringBuilder(span);
      // Inserting at index 0 shifts the existing keyword spans right by one. For text "pop music"
      // and keyword "pop", the span moves from 0–3 to 1–4 inside "#pop music#".
      builder.insert(0, "#");
      builder.append("#");

      return builder;
   }

   /**
    * 在原始字符串中，为 keyword 的每处出现生成指定颜色的 span
    */
   private static CharSequence highlightWithColor(String text, String keyword, int color) {

      if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
         return text;
      }
      ArrayList<MatchRange> matches = findAllMatches(text, keyword);
      if (matches == null || matches.size() < 1) {
         return text;
      }

      Spannable spannable = new SpannableString(text);
      for (MatchRange range : matches) {
         // Ranges that are null, empty or past the end of the text are skipped, because setSpan
         // would throw on them.
         if (range == null || range.start >= range.end || range.end > spannable.length()) {
            continue;
         }
         spannable.setSpan(new ForegroundColorSpan(color), range.start, range.end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      return spannable;
   }

   /**
    * 关键字使用 R.color.cl 颜色
    */
   public static CharSequence highlightWithDefaultColor(String text, String keyword) {

      return highlightWithColor(text, keyword,
            KGCommonApplication.getContext().getResources().getColor(R.color.cl));
   }

   /**
    * 关键字使用皮肤的 headline 颜色
    */
   public static CharSequence highlightWithThemeColor(String text, String keyword) {
      return highlightWithColor(text, keyword, SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
   }

   private static class MatchRange {
      int start;
      int end;
   }

   /**
    * Returns null for empty text or key, and otherwise a list that may be empty.
    */
   private static ArrayList<MatchRange> findAllMatches(String text, String key) {
      if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
         return null;
      }

      ArrayList<MatchRange> indexList = new ArrayList<>();
      int pos = 0;
      while (pos <= text.length()) {
         int matchIndex = text.indexOf(key, pos);
         if (matchIndex == -1) {
            break;
         }
         MatchRange range = new MatchRange();
         range.start = matchIndex;
         range.end = matchIndex + key.length();
         indexList.add(range);
         // Scanning resumes at the end of the previous match, so matches never overlap. "aaaa"
         // with key "aa" yields [0,2) and [2,4), and no third range starting at 1.
         pos = range.end;
      }

      return indexList;
   }
}
