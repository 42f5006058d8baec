package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The introduction text of a detail dialog. {@link #setAutoText} tidies the server's text (line
 * breaks, surrounding blanks) and centres a text that fits on one line, while a longer one reads
 * from the start.
 */
public class DialogInfoTextView extends TextView {

    public DialogInfoTextView(Context context) {
        super(context);
    }

    public DialogInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogInfoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoText(String text) {
        String tidy = text == null ? "" : text.replace("\r\n", "\n").replace("\\n", "\n").trim();
        setText(tidy);
        final boolean singleLine = !tidy.contains("\n");
        post(new Runnable() {
            @Override
            public void run() {
                boolean fits = singleLine && getLineCount() <= 1;
                setGravity(fits ? Gravity.CENTER_HORIZONTAL : Gravity.START);
            }
        });
    }
}
