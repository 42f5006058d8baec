package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The dialog that asks the user to confirm: a message and two buttons, the left (negative) and the
 * right (positive) one; the default button is the one that has the focus when it shows.
 */
public class ConfirmDialogBase extends BaseDialog2 {

    public static final int LEFT_BUTTON = 0;
    public static final int RIGHT_BUTTON = 1;

    private int defaultButton = RIGHT_BUTTON;
    private boolean messageSingleLine;
    private int singleLineGravity = -1;
    private boolean singleLineApplied;
    private int savedGravity;

    public ConfirmDialogBase(Context context) {
        super(context);
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        applyMessageStyle();
    }

    /** The right (positive) button's text shows bold (true) or normal. */
    public void setRightButtonBold(boolean bold) {
        getPositiveButton().setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** LEFT_BUTTON or RIGHT_BUTTON: the button that has the focus when the dialog shows. */
    public void setDefaultButton(int button) {
        defaultButton = button;
    }

    /** The message keeps to one line, ended with "..." where it is longer. */
    public void setMessageSingleLine(boolean singleLine) {
        messageSingleLine = singleLine;
        applyMessageStyle();
    }

    /** The gravity of the message while it keeps to one line. */
    public void setSingleLineGravity(int gravity) {
        singleLineGravity = gravity;
        applyMessageStyle();
    }

    @Override
    public void show() {
        super.show();
        Button button = defaultButton == LEFT_BUTTON ? getNegativeButton() : getPositiveButton();
        button.setFocusableInTouchMode(true);
        button.requestFocus();
    }

    private void applyMessageStyle() {
        TextView message = findMessage(getBodyArea());
        if (message == null) {
            return;
        }
        if (!messageSingleLine) {
            if (singleLineApplied) {
                message.setSingleLine(false);
                message.setEllipsize(null);
                message.setGravity(savedGravity);
                singleLineApplied = false;
            }
            return;
        }
        if (!singleLineApplied) {
            savedGravity = message.getGravity();
            singleLineApplied = true;
        }
        message.setSingleLine(true);
        message.setEllipsize(TextUtils.TruncateAt.END);
        if (singleLineGravity != -1) {
            message.setGravity(singleLineGravity);
        }
    }

    private static TextView findMessage(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findMessage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
