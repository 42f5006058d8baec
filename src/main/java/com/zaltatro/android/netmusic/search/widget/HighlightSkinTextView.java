package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.bills.singer.detail.widget.HighlightTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A search result's text with the searched words in the skin's highlight color. The keyword is
 * a pattern (callers quote it when they mean it literally); a keyword that is no valid pattern,
 * as typed text may be, is found as plain text.
 */
public class HighlightSkinTextView extends HighlightTextView {

    public HighlightSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightSkinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows text with the first match of keyword highlighted; all plain when none matches. */
    public void setHighlightText(String text, String keyword) {
        int start = -1;
        int end = -1;
        if (text != null && !TextUtils.isEmpty(keyword)) {
            try {
                Matcher matcher = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()) {
                    start = matcher.start();
                    end = matcher.end();
                }
            } catch (PatternSyntaxException e) {
                start = text.toLowerCase().indexOf(keyword.toLowerCase());
                end = start < 0 ? -1 : start + keyword.length();
            }
        }
        setHighlight(text, start, end);
    }
}
