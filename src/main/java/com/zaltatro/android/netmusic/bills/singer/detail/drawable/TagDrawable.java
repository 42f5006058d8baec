/*
 * Builds a small outlined rounded-rectangle tag whose text and border share one colour, sized to
 * fit the given string. The text is measured with a separate Paint at the same size the drawable
 * draws with, so the computed width and height match the rendered label.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.drawable;

import android.graphics.Paint;

import com.zaltatro.common.ui.drawable.TextShapeDrawable;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 描边相关绘图用的Drawable
 */
public class TagDrawable extends TextShapeDrawable {
    /**
     * 创建一个描边rectangle shape tag Drawable
     *
     * @param tagString 字符串
     * @param textColor 字体及描边颜色
     */
    public TagDrawable(String tagString, int textColor) {
        setAntiAlias(true);
        int textSize = DisplayUtils.dp2px(6.5f);
        int strokeWidth = DisplayUtils.dp2px(0.5f);
        int px4 = DisplayUtils.dp2px(2f);
        int paddingX = DisplayUtils.dp2px(2.5f);
        int px2 = DisplayUtils.dp2px(1.5f);
        Paint tPaint = new Paint();
        tPaint.setTextSize(textSize);
        Paint.FontMetrics fm = new Paint.FontMetrics();
        tPaint.getFontMetrics(fm);
        // Width is the measured text plus 2.5dp of padding on each side.
        width = (int) (tPaint.measureText(tagString) + paddingX + paddingX);
        // Height is the font's ascent-to-descent span plus 1.5dp above and below, so it does not
        // depend on which characters the string holds.
        height = (int) (fm.descent - fm.ascent + px2 + px2);
        setText(tagString);
        setTextSize(textSize);
        setTextColor(textColor);
        setCornerRadius(px4);
        setStrokeColor(textColor);
        // STROKE style outlines the 2dp-rounded rectangle instead of filling it.
        setStyle(Paint.Style.STROKE);
        setStrokeWidth(strokeWidth);
        setCenterText(true);
        // Bounds are set here so the drawable already has its size when a caller places it.
        setBounds(0, 0, width, height);
    }
}
