/*
 * Fits text plus a fixed suffix into the view's width: if the whole string is too wide, the first
 * laid-out line is cut down until it, an ellipsis and the suffix fit together. setTextNew stores
 * the source text, onLayout records each new width, and both run updateEllipsis, which writes the
 * result through setText.
 */
package com.zaltatro.common.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.utils.StringUtils;

public class SuffixMoreTextView extends TextView {
    private int lastWidth;
    private String ellipsis = "...";
    private String suffix = "";
    private String sourceText;
    /**
     * Starts true so nothing is computed before a text or width arrives; set again once
     * computation begins, so only a later setTextNew or width change reruns it.
     */
    private boolean measuring = true;

    public SuffixMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuffixMoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            measuring = false;
            updateEllipsis();
        }
    }


    public void setTextNew(String text) {
        sourceText = text;
        measuring = false;
        updateEllipsis();
    }

    private void updateEllipsis() {
        if (measuring) return;
        if (StringUtils.isEmpty(sourceText) || lastWidth <= 0 || getPaint() == null) {
            return;
        }
        measuring = true;
        float totalWidth = getPaint().measureText(sourceText + suffix);
        if (totalWidth > lastWidth) {
            float ellipsisWidth = getPaint().measureText(ellipsis + suffix);
            // Lays out the text at the view's width to find where the first line breaks.
            StaticLayout layout = new StaticLayout(sourceText, getPaint(), lastWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            int start = layout.getLineStart(0);
            int end = layout.getLineEnd(0);
            CharSequence newText = sourceText.subSequence(start, end);
            float newTextWidth = getPaint().measureText(newText, 0, newText.length());
            // Shorten the first line until it fits together with the ellipsis and suffix
            while (lastWidth < (newTextWidth + ellipsisWidth) && --end > start) {
                newText = sourceText.subSequence(start, end);
                newTextWidth = getPaint().measureText(newText, 0, newText.length());
            }
            setEllipsizedText(newText, ellipsis + suffix);
        } else {
            setEllipsizedText(sourceText, suffix);
        }

    }

    @SuppressLint("SetTextI18n")
    private void setEllipsizedText(CharSequence displayText, String suffix) {
        setText(displayText + suffix);
    }
}
