package com.zaltatro.android.app.msgchat.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an input at most maxLength characters: text typed or pasted beyond it is cut off, and the
 * listener hears of it (to tell the user the limit).
 */
public class TextLengthWatcher implements TextWatcher {

    /** Told each time input went past the limit and was cut back to it. */
    public interface LengthExceedListener {
        void onExceed(EditText editText, Editable s);
    }

    private final int maxLength;
    private final EditText editText;
    private LengthExceedListener exceedListener;

    public TextLengthWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    public void setExceedListener(LengthExceedListener listener) {
        this.exceedListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || s.length() <= maxLength) {
            return;
        }
        s.delete(maxLength, s.length());
        if (exceedListener != null) {
            exceedListener.onExceed(editText, s);
        }
    }
}
