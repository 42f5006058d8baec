package com.zaltatro.android.mymusic.localmusic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that keeps its closing symbol: when the text is too long for its lines, the part before
 * the end text is cut with an ellipsis and the end text (such as "》等") still shows whole. It dims
 * while pressed, unless setCanAlpha(false).
 */
public class SymbolTextView extends TextView {

    private CharSequence fullText;
    private String endText;
    private boolean fitting;
    private boolean canAlpha = true;

    public SymbolTextView(Context context) {
        super(context);
    }

    public SymbolTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SymbolTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!fitting) {
            fullText = text;
        }
        super.setText(text, type);
        if (!fitting) {
            fit();
        }
    }

    /** The end of the text that always shows; the text given to setText ends with it. */
    public void setEndText(String endText) {
        this.endText = endText;
        fit();
    }

    /** Whether the view dims while pressed, focused or selected. */
    public void setCanAlpha(boolean canAlpha) {
        this.canAlpha = canAlpha;
        if (!canAlpha) {
            setAlpha(1f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || fullText == null || TextUtils.isEmpty(endText)) {
            return;
        }
        String full = fullText.toString();
        String main = full.endsWith(endText) ? full.substring(0, full.length() - endText.length()) : full;
        int lines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : 1;
        float available = width * lines - getPaint().measureText(endText);
        CharSequence cut = available <= 0 ? "" : TextUtils.ellipsize(main, getPaint(), available, TextUtils.TruncateAt.END);
        fitting = true;
        try {
            super.setText(cut + endText, BufferType.NORMAL);
        } finally {
            fitting = false;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (canAlpha) {
            setAlpha(isPressed() || isFocused() || isSelected() ? 0.3f : 1f);
        }
    }
}
