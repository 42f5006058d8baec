/*
 * Custom view group that shows a text block with a small fixed icon pinned to its bottom-right
 * corner. onMeasure measures the text, drops the text view's reported bottom empty height and,
 * when the last line runs close to the right edge, adds one line's height as extraHeight. onLayout
 * then gives the text the measured height minus extraHeight and places the icon in the bottom
 * corner, so the icon lands in that extra row rather than over the text.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;

public class SharableTextView extends ViewGroup {
    private ImageView moreIcon = null;
    private NoBottomEmptyTextView contentText = null;

    private int topSpace = 0;
    private int extraHeight = 0;

    public SharableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public SharableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        moreIcon = new ImageView(context);
        moreIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        moreIcon.setImageResource(R.drawable.j3);

        contentText = new NoBottomEmptyTextView(context);
        contentText.setIncludeFontPadding(false);
        contentText.setTextColor(0xFF111111);
        // Text size and the extra line spacing below are raw pixels, so they do not scale with
        // screen density.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        contentText.setLineSpacing(13.2f, 1.0f);

        addView(contentText);
        addView(moreIcon);
    }

    public TextView getTextView() {
        return contentText;
    }

    public void setText(CharSequence text) {
        contentText.setText(text);
    }

    /**
     * Zero or negative values are ignored, keeping the previous line limit.
     */
    public void setTextMaxLine(int maxLine) {
        if (maxLine > 0) {
            contentText.setMaxLines(maxLine);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measurement made here is replaced by setMeasuredDimension at the end of this
        // method.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        contentText.measure(widthMeasureSpec, heightMeasureSpec);
        int lineCount = contentText.getLineCount();
        // Skipped when the text has no lines, in which case extraHeight keeps its value from the
        // previous measure.
        if (lineCount - 1 >= 0) {
            Layout layout = contentText.getLayout();
            float lineRight = layout.getLineRight(lineCount - 1);
            if (DebugLog.isDebug) DebugLog.log("log.test", "lineRight:" + lineRight);
            // Example: a width of 500 with the last line ending at 460 leaves 40 px, under the 60
            // px threshold, so extraHeight becomes that line's height; ending at 400 leaves 100
            // and extraHeight is 0.
            if (contentText.getMeasuredWidth() - lineRight < 60.0f) {
                Rect rect = new Rect();
                contentText.getLineBounds(lineCount - 1, rect);
                extraHeight = rect.height();
                if (DebugLog.isDebug) DebugLog.log("log.test", "tvContent.getMeasuredWidth():" + contentText.getMeasuredWidth() + " --- rect.width():" + rect.width());
            } else {
                extraHeight = 0;
            }

            Rect rectFirstLine = new Rect();
            contentText.getLineBounds(0, rectFirstLine);
            float fontSize = contentText.getTextSize();
            if (rectFirstLine.height() > fontSize) {
                // Example: a 60 px first line with 30 px text gives (60 - 30 - 18) / 2 = 6;
                // negative results are clamped to 0.
                topSpace = (int)(rectFirstLine.height() - fontSize - 18.0f) / 2;
                if (topSpace < 0) {
                    topSpace = 0;
                }
            }
            if (DebugLog.isDebug) {
                DebugLog.log("log.test", "First Line Bounds: " + rectFirstLine.toString()
                        + ", First Line Top: " + contentText.getLayout().getLineTop(0) + ", topSpace: " + topSpace);
            }
        }
        setMeasuredDimension(contentText.getMeasuredWidth(), contentText.getMeasuredHeight() - contentText.getBottomEmptyHeight() + extraHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DebugLog.isDebug) DebugLog.log("log.test", "getMeasuredWidth():" + getMeasuredWidth() + " --- getMeasuredHeight():" + getMeasuredHeight());
        // The icon box is 15 by 13 px, inset 10 px from the right and bottom edges.
        contentText.layout(0, 0, getMeasuredWidth(), getMeasuredHeight() - extraHeight);
        moreIcon.layout(getMeasuredWidth() - 25, getMeasuredHeight() - 23,
                getMeasuredWidth() - 10, getMeasuredHeight() - 10);
    }
}
