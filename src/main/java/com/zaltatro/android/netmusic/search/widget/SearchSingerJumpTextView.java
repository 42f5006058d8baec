/*
 * Renders a TextView with letter spacing built by hand: a non-breaking space goes between each
 * pair of characters, and each space is scaled horizontally. The text field keeps the original
 * unspaced text, setText stores it and re-renders, and getText returns that original rather than
 * the spaced string. Compound drawables and text color are re-tinted from the skin manager on
 * every drawable-state change and on updateSkin. Only the two-argument constructor reads the
 * spacing attribute and applies it.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;

public class SearchSingerJumpTextView extends TextView implements SkinAware {
    /**
     * Captured once, on the first recolor. Drawables set after that point are not in this array
     * and are not tinted.
     */
    Drawable[] compoundDrawables;

    public SearchSingerJumpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LetterSpacingTextView);
            // Index 0 of the LetterSpacingTextView attribute array. The default of 0 means no
            // spacing is inserted.
            letterSpacing = a.getFloat(0, 0);
            a.recycle();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        // The field initializers for letterSpacing and text run only after super returns, so text
        // captured during the superclass constructor is reset to "". Re-reading super.getText()
        // restores the text that super set.
        text = super.getText();
        applySpacing();
        invalidate();
    }

    public SearchSingerJumpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applySkinColors();
    }

    private void applySkinColors() {
        // The colors are looked up on every call, so a skin change takes effect on the next state
        // change or updateSkin.
        final int widgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        final int textColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        final ColorFilter filter = SkinManager2.getInstance().getColorFilter(widgetColor);
        if (compoundDrawables == null) {
            compoundDrawables = this.getCompoundDrawables();
        }

        for (int i = 0; i < compoundDrawables.length; i++) {
            Drawable drawable = compoundDrawables[i];
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }
        setTextColor(textColor);
    }

    private float letterSpacing = 0;
    private CharSequence text = "";

    private void applySpacing() {
        // A null text leaves whatever is currently displayed unchanged.
        if (text == null) return;
        if (letterSpacing > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                builder.append(text.charAt(i));
                if (i + 1 < text.length()) {
                    builder.append("\u00A0");
                }
            }
            SpannableString finalText = new SpannableString(builder.toString());
            // Empty or one-character text has no inserted spaces, so it gets no spans.
            if (builder.toString().length() > 1) {
                for (int i = 1; i < builder.toString().length(); i += 2) {
                    finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            super.setText(finalText, BufferType.SPANNABLE);
        } else {
            // Zero or negative spacing shows the stored text as is.
            super.setText(text, BufferType.NORMAL);
        }
    }

    @Override
    public void updateSkin() {
        applySkinColors();
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applySpacing();
    }

    /**
     * The caller's BufferType is ignored; applySpacing picks SPANNABLE or NORMAL itself.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

    /**
     * Returns the unspaced text last passed to setText, not the spaced string on screen.
     */
    @Override
    public CharSequence getText() {
        return text;
    }


}
