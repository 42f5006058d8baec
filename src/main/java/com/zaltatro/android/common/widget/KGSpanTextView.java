package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of list titles and hints that show styled (spanned) text; it keeps the spans of
 * the text it is given.
 */
public class KGSpanTextView extends TextView {

    public KGSpanTextView(Context context) {
        super(context);
    }

    public KGSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, text instanceof android.text.Spanned ? BufferType.SPANNABLE : type);
    }
}
