package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that gives its last line the same extra spacing as the others: the line spacing
 * extra is otherwise dropped after the last line, which crowds the view below.
 */
public class LastLinePaddingTextView extends TextView {
    private int maxLinesRaw = Integer.MAX_VALUE;

    public LastLinePaddingTextView(Context context) {
        super(context);
    }

    public LastLinePaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastLinePaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Caps the lines as setMaxLines does, and remembers the cap for the measuring. */
    public void setMaxLinesRaw(int maxLines) {
        this.maxLinesRaw = maxLines;
        setMaxLines(maxLines);
    }

    public int getMaxLinesRaw() {
        return maxLinesRaw;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int extra = Math.round(getLineSpacingExtra());
        if (extra > 0 && getLineCount() > 0
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + extra);
        }
    }
}
