package com.zaltatro.common.msgcenter.badge;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

/**
 * Builds the text of a message or comment for the view that shows it, as a span the caller may
 * style further. The emotion pictures are not part of this build, so an emotion code in the text
 * shows as its own characters, and the span always has the text's length.
 */
public class MessageSpanBuilder {

    private MessageSpanBuilder() {
    }

    /**
     * @param view       the view the text is for
     * @param sizeToView whether emotion pictures take the view's text size (there are none here)
     */
    public static SpannableString build(Context context, TextView view, CharSequence text, boolean sizeToView) {
        return new SpannableString(text == null ? "" : text);
    }

    public static SpannableString build(Context context, TextView view, CharSequence text) {
        return build(context, view, text, true);
    }

    /** Shows the built text in the view. */
    public static void setSpanText(Context context, TextView view, CharSequence text) {
        view.setText(build(context, view, text, true));
    }
}
