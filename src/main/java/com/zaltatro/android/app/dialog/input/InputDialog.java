package com.zaltatro.android.app.dialog.input;

import android.content.Context;
import android.widget.EditText;

import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * A dialog that asks for one line of text (a friend's note name and the like): a field under the
 * title, read with {@link #getInputText()} when the positive button is tapped.
 */
public class InputDialog extends BaseFragmentDialog {

    private final EditText editText;

    public InputDialog(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setTextColor(TEXT_COLOR);
        editText.setHintTextColor(SECONDARY_TEXT_COLOR);
        setBodyView(editText);
    }

    public EditText getEditText() {
        return editText;
    }

    /** Puts the text in the field with the cursor at its end. */
    public void setInputText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    /** What the user typed, without the spaces around it. */
    public String getInputText() {
        return editText.getText().toString().trim();
    }

    public void setPositiveButtonText(CharSequence text) {
        setPositiveHint(text);
    }

    public void setNegativeButtonText(CharSequence text) {
        setNegativeHint(text);
    }
}
