/*
 * Focus listener that places the cursor after the last character of the EditText given to the
 * constructor each time focus is gained; losing focus does nothing.
 */
package com.zaltatro.android.aiRead.make;

import android.view.View;
import android.widget.EditText;

public class SelectAllOnFocusListener implements View.OnFocusChangeListener {
    private EditText editText = null;
    public SelectAllOnFocusListener(EditText editText){
        this.editText = editText;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && editText != null){
            editText.setSelection(editText.getText().length());
        }
    }

}
