/*
 * TextWatcher that cuts an EditText down to maxLength characters as the user types, keeps the
 * cursor inside the shortened text, and shows the count as "len/max" in an optional counter view.
 */
package com.zaltatro.android.aiRead.make;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 控制输入框能够输入的最大字数
 */
public class MaxLengthWatcher implements TextWatcher {
    private int maxLength;
    private Context context;
    private TextView editView = null;
    private String previousText = "";
    private TextView counterView = null;

    public MaxLengthWatcher(Context context, EditText editView, TextView counterView, int maxLength) {
        this.context = context;
        this.editView = editView;
        this.counterView = counterView;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the live text from editView instead of the s argument, so the check covers the
        // whole field after this change.
        Editable etable = (Editable) editView.getText();
        int len = etable.length();
        if (len > maxLength) {
            int selEndIndex = Selection.getSelectionEnd(etable);
            String str = etable.toString();
            // 截取新字符串
            String newStr = str.substring(0, maxLength);
            // setText calls this watcher again. On that second pass the length equals maxLength,
            // so only the counter is refreshed.
            editView.setText(newStr);
            etable = (Editable) editView.getText();
            // 新字符串的长度
            int newLen = etable.length();
            // 旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                // Example: with a maximum of 10, a paste makes 14 characters with the cursor at
                // 14. The text is cut to 10 characters and the cursor moves to 10.
                selEndIndex = etable.length();
            }
            // 设置新光标所在的位置
            Selection.setSelection(etable, selEndIndex);
        }
        if (counterView != null) {
            counterView.setText(String.valueOf(etable.length()) + "/" + maxLength);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
