package com.zaltatro.ktv.android.common.SysWidgetOveride;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for what users write: some systems fail to lay out or draw certain emoji in styled
 * text and throw. Then the text is shown again as plain characters instead of breaking the list.
 */
public class EmojiSafeTextView extends TextView {

    public EmojiSafeTextView(Context context) {
        super(context);
    }

    public EmojiSafeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiSafeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
        }
    }
}
