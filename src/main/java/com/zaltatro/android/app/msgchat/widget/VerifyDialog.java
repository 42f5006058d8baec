package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog2;

/**
 * Asks for the note that goes with a friend request: the message above, and a field for the note
 * that {@link #getInputText()} reads when the positive button is tapped.
 */
public class VerifyDialog extends BaseDialog2 {

    private final TextView messageView;
    private final EditText inputView;

    public VerifyDialog(Context context) {
        super(context);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        messageView.setTextColor(TEXT_COLOR);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        inputView = new EditText(context);
        inputView.setTextColor(TEXT_COLOR);
        inputView.setSingleLine(true);
        body.addView(messageView);
        body.addView(inputView);
        setBodyView(body);
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /** The note the user typed. */
    public String getInputText() {
        return inputView.getText().toString().trim();
    }
}
