package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The small label beside a search result's song name that tells when the song was published; the
 * row keeps room for it by its own width.
 */
public class PublishTextView extends TextView {

    public PublishTextView(Context context) {
        this(context, null);
    }

    public PublishTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
    }

    /** The width the label takes: its text plus its padding, whether or not it was laid out yet. */
    public int getSelfWidth() {
        CharSequence text = getText();
        float textWidth = text == null ? 0 : getPaint().measureText(text, 0, text.length());
        return (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
    }
}
