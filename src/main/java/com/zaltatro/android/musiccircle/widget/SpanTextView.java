/*
 * Truncates text that overflows maxLines by rewriting the end of the last visible line as three
 * dots after each measure.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;

public class SpanTextView extends TextView {

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Layout layout = this.getLayout();
        if (layout != null) {
            int textLineCount = layout.getLineCount();
            // Only acts when a positive maxLines is set and the laid-out text has more lines than
            // that.
            if (getMaxLines() > 0 && textLineCount > getMaxLines()) {
                // 代表可能有折叠
                int lineStart = layout.getLineStart(this.getMaxLines() - 1);
                int lineEnd = layout.getLineEnd(this.getMaxLines() - 1);
                CharSequence seq = getText().subSequence(lineStart, lineEnd);
                // A last visible line of three characters or fewer is left untouched.
                if (TextUtils.isEmpty(seq) || seq.length() <= 3) {// 3个点本身占的字符数
                } else {
                    // 把节超出一部分的字符用"..."代替
                    CharSequence newSeq = getText();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(newSeq);
                    // Everything from three characters before the end of the last visible line is
                    // replaced, e.g. a line ending at offset 40 keeps characters 0 to 36 followed
                    // by the dots. The builder keeps existing spans, and the original text is
                    // replaced rather than kept.
                    ssb.replace(lineEnd - 3, ssb.length(), "...");
                    setText(ssb);
                }
            }
        }
        // Logs each measure pass when debug logging is on.
        if (DebugLog.enabled) {
            DebugLog.log("log.test.span.textview", "measured...iii");
        }
    }
}
