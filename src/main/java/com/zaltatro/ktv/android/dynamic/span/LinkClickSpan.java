package com.zaltatro.ktv.android.dynamic.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A keyword in a text drawn in its own colour, without underline, that hands a tap to its click
 * listener.
 */
public class LinkClickSpan extends ClickableSpan {

    private final int color;
    private View.OnClickListener onClickListener;

    public LinkClickSpan(int color) {
        this.color = color;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
