/*
 * Draws a rounded outline tag with a transparent fill, a thin border and text, all in one fixed
 * gold colour. The style is set once when the view is built.
 */
package com.zaltatro.android.audiobook.ticket.vip.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 听书免费标签
 */
public class BookVipFreeTagTextView extends TextView implements SkinAware {

    /**
     * Read only in applyTagStyle, so changing it after construction has no effect until the style
     * is applied again.
     */
    int tagColor = Color.parseColor("#CFAF6C");

    private GradientDrawable background;


    public BookVipFreeTagTextView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so no default style attribute is applied beyond attrs.
        this(context, attrs, 0);
    }

    public BookVipFreeTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyTagStyle();
    }

    private void applyTagStyle() {

        // A 0.5dp stroke and 2dp corners are converted to pixels for the current display.
        int strokeWidth = DisplayUtils.dip2px(KGApplication.getContext(), 0.5f);
        int radius = DisplayUtils.dip2px(KGApplication.getContext(), 2f);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.TRANSPARENT);
        background.setStroke(strokeWidth, tagColor);
        background.setCornerRadius(radius);
        setBackground(background);
        setTextColor(tagColor);
    }

    /**
     * Left empty, so skin changes never alter the tag's fixed colour.
     */
    @Override
    public void updateSkin() {

    }
}
