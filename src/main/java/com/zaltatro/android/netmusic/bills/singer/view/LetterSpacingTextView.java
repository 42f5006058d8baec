/*
 * Shows text with adjustable gaps: applySpacing puts a no-break space between each pair of
 * characters and scales each space with a ScaleXSpan, while getText returns the unspaced text.
 * setText, setLetterSpacing and the two-argument constructor all rerun it.
 */
package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.utils.DebugLog;

public class LetterSpacingTextView extends TextView {
    /**
     * Zero or below shows the text unchanged; only the two-argument constructor reads it from
     * attributes.
     */
    private float spacing = 0;
    private CharSequence sourceText = "";

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run after super returns and reset sourceText, so text set by the
        // TextView constructor is read back here.
        sourceText = super.getText();
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.LetterSpacingTextView);
            spacing = arr.getFloat(0, 0);
            arr.recycle();
        } catch (Exception e) {
            DebugLog.logError(e);

        }
        sourceText = super.getText();
        applySpacing();
        invalidate();
    }

    @Override
    public float getLetterSpacing() {
        return spacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.spacing = letterSpacing;
        applySpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        sourceText = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return sourceText;
    }

    private void applySpacing() {
        if (this.sourceText == null) return;

        if (spacing > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.sourceText.length(); i++) {
                builder.append(this.sourceText.charAt(i));
                if (i + 1 < this.sourceText.length()) {
                    builder.append("\u00A0"); // 在字符之间插入不换行空格作为间隔
                }
            }
            SpannableString finalText = new SpannableString(builder.toString());
            // 对每个不换行空格应用缩放，实现文字间隔
            if (builder.toString().length() > 1) {
                // For n characters the builder holds 2n - 1, with a space at every odd index: "ab"
                // becomes a, space, b.
                for (int i = 1; i < builder.toString().length(); i += 2) {
                    // Each gap is (spacing + 1) / 10 of a space's width: spacing 4 gives 0.5,
                    // spacing 9 a full space.
                    finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            super.setText(finalText, BufferType.SPANNABLE);
        } else {
            super.setText(this.sourceText, BufferType.NORMAL);
        }
    }
}
