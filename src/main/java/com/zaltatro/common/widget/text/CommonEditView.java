/*
 * Extends EditText so a single listener receives text-change callbacks with their start, replaced
 * length and new length, and so text can be set with the cursor placed after it.
 */
package com.zaltatro.common.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CommonEditView extends EditText {

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    OnTextChangedListener textChangedListener;

    public CommonEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Forwarding stops whenever the listener is set to null.
        if (textChangedListener != null) {
            textChangedListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    public void setEditText(CharSequence text) {
        setText(text);
        if (text != null && text.length() > 0) {
            // Places the cursor after the last character; skipped for null or empty text, where
            // there is nothing to move past.
            setSelection(getText().length());
        }
    }

    public void setOnTextChangedListener(OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }
}
