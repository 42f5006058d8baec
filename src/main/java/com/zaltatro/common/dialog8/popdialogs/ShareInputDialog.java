package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

/**
 * The confirm dialog of a share to friends: its title names what is shared, and one box takes the
 * words that go with it. The row under the box (the shared song's info) can be hidden.
 */
public class ShareInputDialog extends EditDialog {

    public ShareInputDialog(Context context, boolean hasExtraLayout) {
        super(context, hasExtraLayout);
    }

    /** Shows or hides the row with the shared song's info under the input box. */
    public void setSongInfoVisible(boolean visible) {
        if (getExtraLayout() != null) {
            getExtraLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** At most this many characters can be typed. */
    public void setMaxInputLength(int maxLength) {
        getInputView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public EditText getInputView() {
        return getEditText1();
    }

    public void setInputText(String text) {
        getInputView().setText(text);
        if (text != null) {
            getInputView().setSelection(getInputView().getText().length());
        }
    }

    /** The typed words, trimmed. */
    public String getInputText() {
        return getInputView().getText().toString().trim();
    }
}
