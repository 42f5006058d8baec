package com.zaltatro.framework.musicfees.ui.dialog3;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The emphasised look of a fee dialog's text: bold, with no padding of its own. A dialog's plain
 * text style sets the normal typeface and its padding back.
 */
final class TextStyler {
    private TextStyler() {
    }

    static void applyDialogTextStyle(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setPadding(0, 0, 0, 0);
    }
}
