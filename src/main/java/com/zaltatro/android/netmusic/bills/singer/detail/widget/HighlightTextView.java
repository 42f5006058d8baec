/*
 * Shows a string in which one character range is drawn in a skin color and, optionally, at a fixed
 * pixel size. The text and range are kept so that updateSkin can rebuild the spans with the new
 * skin color.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class HighlightTextView extends TextView implements SkinAware {

    /**
     * Changing this does not redraw; it takes effect on the next setHighlight or skin update.
     */
    private SkinColorType colorType = SkinColorType.HEADLINE_TEXT;
    private int highlightStart, highlightEnd;
    private String text;
    /**
     * MIN_VALUE means no size span; only positive values are applied, as AbsoluteSizeSpan pixels.
     */
    private int highlightTextSize = Integer.MIN_VALUE;

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighlight(String text, int start, int end) {
        this.text = text;
        this.highlightStart = start;
        this.highlightEnd = end;
        applyHighlight();
    }

    public void setColorType(SkinColorType colorType) {
        this.colorType = colorType;
    }

    /**
     * Like setColorType, this does not reapply the spans on its own.
     */
    public void setHighlightTextSize(int textSize) {
        highlightTextSize = textSize;
    }

    private void applyHighlight() {
        // Invalid input falls back to plain text. For "abc", a start of 3 or an end of 4 shows it
        // unstyled, and null text clears the view.
        if (highlightStart < 0 || highlightEnd < 0 || text == null || (text.length() <= highlightStart) || (text.length() < highlightEnd)) {
            setText(text);
            return;
        }
        int highlightColor = SkinManager2.getInstance().getColor(colorType);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highlightColor);
        SpannableString spannableString = new SpannableString(text);
        // The exclusive flags cover characters start through end-1 and keep the span from growing
        // when text is inserted at either boundary.
        spannableString.setSpan(foregroundColorSpan, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (highlightTextSize > 0) {
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(highlightTextSize);
            spannableString.setSpan(absoluteSizeSpan, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannableString);
    }

    @Override
    public void updateSkin() {
        applyHighlight();
    }
}
