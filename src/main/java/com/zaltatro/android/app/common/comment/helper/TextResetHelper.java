package com.zaltatro.android.app.common.comment.helper;

import android.widget.TextView;

/**
 * Clears a recycled row's text before the row is bound again, so that the text (and its spans)
 * of the comment it showed before doesn't stay in view.
 */
public final class TextResetHelper {

    private TextResetHelper() {
    }

    public static void resetText(TextView textView) {
        if (textView != null) {
            textView.setText(null);
        }
    }
}
