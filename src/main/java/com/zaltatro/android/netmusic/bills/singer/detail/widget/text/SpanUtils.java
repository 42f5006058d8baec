/*
 * Static helpers for span-based text. Some build one-character spans that show a drawable,
 * optionally clickable through TouchSpan, or a blank gap. Another locates a TouchSpan's rectangle
 * on screen. truncateLayout cuts a Layout's text at a given line so a trailing mark of known width
 * fits, and reports through TruncatedText whether anything was cut.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget.text;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.widget.DrawableSpan;
import com.zaltatro.common.widget.span.BlankSpan;

public class SpanUtils {

    /**
     * Result of truncateLayout: the kept prefix and whether it was cut short to make room for a
     * mark.
     */
    public static class TruncatedText {
        public CharSequence text;
        public boolean ellipsized;

        public TruncatedText(CharSequence text, boolean ellipsized) {
            this.text = text;
            this.ellipsized = ellipsized;
        }
    }

    /**
     * 创建一个DrawableSpan
     *
     * @param drawable 需要span的Drawable
     * @param listener 点击事件
     * @return 创建的Span，drawable为空时返回null
     */
    public static CharSequence buildDrawableSpan(Drawable drawable, TouchSpan.OnSpanClickListener listener) {
        if (drawable != null) {
            // The single character only gives the spans a range of 0 to 1 to cover.
            SpannableString span = new SpannableString("-");
            // Bounds at the intrinsic size, so the drawable shows at its natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            span.setSpan(new DrawableSpan(drawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The TouchSpan covers the same character as the drawable, so SpanTouchTextView finds
            // it under a tap on the drawable.
            if (listener != null)
                span.setSpan(new TouchSpan(listener), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
        return null;
    }

    public static CharSequence createBlankSpan(int width) {
        SpannableString span = new SpannableString("-");
        span.setSpan(new BlankSpan(width), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 计算Span在屏幕上的矩形区域
     *
     * @param view view
     * @param span span
     * @return bounds
     */
    public static Rect getSpanRect(TextView view, TouchSpan span) {
        // Height comes from the full bounds of the line holding the span's start. Width is the
        // horizontal distance between the start and end offsets in the layout.
        Double x, y, w;
        Rect rect = new Rect();
        Spanned spanned = (Spanned) view.getText();
        Layout layout = view.getLayout();
        int start = spanned.getSpanStart(span);
        int end = spanned.getSpanEnd(span);
        x = (double) layout.getPrimaryHorizontal(start);
        w = (double) layout.getPrimaryHorizontal(end) - x;
        int lineS = layout.getLineForOffset(start);
        layout.getLineForOffset(end);
        layout.getLineBounds(lineS, rect);
        int[] locate = {0, 0};
        view.getLocationOnScreen(locate);
        // Screen top of the text area: the view's screen y, minus its scroll, plus the compound
        // top padding.
        final double viewTop = locate[1] - view.getScrollY() + view.getCompoundPaddingTop();
        y = viewTop;
        rect.top += y;
        rect.bottom += y;
        // Example: view at screen x 100, left compound padding 16, no scroll, span at layout x 40
        // and 30 wide gives left 156 and right 186.
        x += locate[0] + view.getCompoundPaddingLeft() - view.getScrollX();
        rect.left += x;
        rect.right = (int) (rect.left + w);
        return rect;
    }

    /**
     * 对{@link Layout}进行文字截断
     *
     * @param layout        待截断的布局
     * @param lines         整体行数
     * @param rightWithMark 附加标记长度
     * @return 截断后的文字
     */
    public static TruncatedText truncateLayout(Layout layout, int lines, float rightWithMark) {
        if (layout == null)
            return null;

        // A negative mark width counts as 0.
        rightWithMark = rightWithMark < 0 ? 0 : rightWithMark;
        Paint paint = layout.getPaint();
        CharSequence text = layout.getText();
        if (paint == null)
            return new TruncatedText(text, false);

        // With fewer lines than asked for, nothing is cut and the full text comes back
        // unellipsized.
        if (layout.getLineCount() < lines) {
            return new TruncatedText(text, false);
        }

        // Only the requested last line, index lines - 1, is measured; all text after it is dropped
        // in the paths below.
        int lineN = lines - 1;
        int start = layout.getLineStart(lineN);
        int end = layout.getLineEnd(lineN);
        // 最后一行
        CharSequence lastLine = text.subSequence(start, end);
        float measureLast = paint.measureText(lastLine, 0, lastLine.length());
        float layoutWidth = layout.getWidth();
        int last = end;
        boolean ellipsized = true;
        // The free space must be strictly greater than the mark; then the line is kept whole,
        // minus any trailing newline, and reported as not cut.
        if (layoutWidth - measureLast > rightWithMark) {
            if (end > start && text.charAt(end - 1) == '\n') {
                last = end - 1;
            }
            ellipsized = false;
        } else {
            while (true) {
                if (layoutWidth - measureLast < rightWithMark && --last > start) {
                    CharSequence chs = text.subSequence(start, last);
                    measureLast = paint.measureText(chs, 0, chs.length());
                    continue;
                }
                break;
            }
        }

        // Everything before last, including all earlier lines, is kept; ellipsized true means the
        // caller should append its mark.
        CharSequence chs = text.subSequence(0, last);
        return new TruncatedText(chs, ellipsized);
    }
}
