package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The search box of the search screens: a suggesting text field that tells when text is pasted into it. */
public class KGAutoCompleteTextView extends AutoCompleteTextView {

    /** Hears a paste into the field, after the pasted text is in. */
    public interface OnPasteCallback {
        void onPaste();
    }

    private OnPasteCallback pasteCallback;

    public KGAutoCompleteTextView(Context context) {
        super(context);
    }

    public KGAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPasteCallback(OnPasteCallback callback) {
        this.pasteCallback = callback;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && pasteCallback != null) {
            pasteCallback.onPaste();
        }
        return handled;
    }
}
