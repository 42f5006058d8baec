/*
 * Binds the free-text field of a report form, which caps input at 200 characters, keeps an "n/200"
 * counter up to date and passes the text to the report fragment. Each bind removes the watcher
 * added by the previous bind and then adds a new one, so a recycled holder never keeps more than
 * one watcher on the EditText. The watcher cuts off any excess in onTextChanged, and
 * afterTextChanged forwards the text to AIRadioReportFragment. A focus listener moves the cursor
 * to the end of the text whenever the field gains focus.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.aireadradio.AIRadioReportFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.base.KugouEditText;

public class ReportEditHolder extends AudioBookBaseViewHolder {

    private View view;
    private Context context;
    private DelegateFragment fragment;
    private KugouEditText editText;
    private TextView countView;
    /**
     * Kept so the next bind can remove it; without that, each rebind would add another watcher and
     * the text would be trimmed and forwarded more than once.
     */
    private TextWatcher textWatcher;

    private final int maxLength = 200;

    public ReportEditHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.view = itemView;
        this.fragment = fragment;
        context = view.getContext();

        editText = (KugouEditText) view.findViewById(R.id.eon);
        countView = (TextView) view.findViewById(R.id.eoo);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);
        bindTextWatcher(editText, countView);
    }

    private void bindTextWatcher(final EditText editText, final TextView countView) {
        if (textWatcher != null) {
            editText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = editText.getText();
                // Pasting 230 characters with the cursor at 230 leaves the first 200 and moves the
                // cursor to 200.
                if (editable.length() > maxLength) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, maxLength);
                    // setText calls this watcher again; on that nested call the length is at most
                    // 200, so it only refreshes the counter and the recursion stops.
                    editText.setText(newStr);
                    editable = editText.getText();
                    int newLen = editable.length();
                    // The old cursor position can be past the end of the shortened text, so it is
                    // clamped to the new length before it is applied.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }

                if (countView != null) {
                    // With 37 characters typed, the counter reads "37/200".
                    countView.setText(String.valueOf(editable.length()) + "/" + maxLength );
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any other host fragment does not receive the text.
                if(fragment instanceof AIRadioReportFragment){
                    ((AIRadioReportFragment)fragment).onReportTextChanged(s.toString());
                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        // Calling the setter replaces the listener from the previous bind rather than adding a
        // second one.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setSelection(editText.getText().length());
                }
            }
        });
    }
}
