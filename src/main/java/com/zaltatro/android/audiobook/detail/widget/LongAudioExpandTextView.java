package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.audiobook.callback.OnMeasureTextListener;

/**
 * A long-audio intro that shows at most its collapsed line count until expanded. The owner hands
 * it the width to measure against ({@link #setViewWidth}) and the text ({@link #setCloseText});
 * the listener learns whether the text is longer than the collapsed lines.
 */
public class LongAudioExpandTextView extends TextView {

    private static final int DEFAULT_COLLAPSED_LINES = 3;

    private OnMeasureTextListener measureTextListener;
    private int viewWidth;
    private int collapsedLines;
    private boolean collapsedLinesSet;
    private boolean expanded;
    private String closeText;

    public LongAudioExpandTextView(Context context) {
        super(context);
        initCollapsedLines();
    }

    public LongAudioExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCollapsedLines();
    }

    public LongAudioExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCollapsedLines();
    }

    private void initCollapsedLines() {
        if (!collapsedLinesSet) {
            collapsedLines = DEFAULT_COLLAPSED_LINES;
        }
    }

    public void setMeasureTextListener(OnMeasureTextListener listener) {
        this.measureTextListener = listener;
    }

    /** The width, in pixels, the text is measured against; the view's padding is taken off it. */
    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    /** The number of lines shown while collapsed. */
    @Override
    public void setMaxLines(int maxLines) {
        this.collapsedLines = maxLines;
        this.collapsedLinesSet = true;
        super.setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
    }

    /**
     * Shows text; while collapsed it is cut to the collapsed lines with an ellipsis. Setting the
     * same text again only measures it again.
     */
    public void setCloseText(String text) {
        String value = text == null ? "" : text;
        if (!TextUtils.equals(value, closeText)) {
            closeText = value;
            setText(value);
        }
        if (!expanded) {
            setEllipsize(TextUtils.TruncateAt.END);
            super.setMaxLines(collapsedLines);
        }
        if (measureTextListener != null) {
            measureTextListener.onMeasureResult(!expanded && measureLineCount(value) > collapsedLines);
        }
    }

    /** Shows the whole text, however many lines it takes. */
    public void expandAll() {
        expanded = true;
        setEllipsize(null);
        super.setMaxLines(Integer.MAX_VALUE);
    }

    private int measureLineCount(String text) {
        int width = viewWidth - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || TextUtils.isEmpty(text)) {
            return 0;
        }
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getLineCount();
    }
}
