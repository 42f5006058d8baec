/*
 * Fills a PopupMenuFactory dialog with a single message TextView and forwards the factory's button
 * callbacks to DialogInterface listeners. messageText is assigned only in createBodyView.
 * setMessage and applyTheme use it without a check, so createBodyView must have run before either
 * is called.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;

public class MessageDialog extends PopupMenuFactory {
    private final static int messageLayoutId = R.layout.dialog_body_message;

    /**
     * Either listener may be null, in which case its button click does nothing here.
     */
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private TextView messageText;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected View createBodyView(LayoutInflater layoutInflater) {
        View dialogBody = LayoutInflater.from(getContext()).inflate(messageLayoutId, null);
        messageText = (TextView) dialogBody.findViewById(R.id.text);
        return dialogBody;
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    /**
     * 设置message的gravity
     */
    public void setMessageGravity(int gravity) {
        if (messageText != null) {
            messageText.setGravity(gravity);
        }
    }

    @Override
    protected void onNegativeBtnClick() {
        if (negativeListener != null) {
            // Passes this dialog with which set to 0 for both buttons, so a shared listener cannot
            // tell the two buttons apart by that argument.
            negativeListener.onClick(this, 0);
        }
    }

    @Override
    protected void onPositiveBtnClick() {
        if (positiveListener != null) {
            positiveListener.onClick(this, 0);
        }
    }

    public void applyTheme(boolean applyTheme) {
        // Only the false case changes anything: it sets the skin text colour and the skin dialog
        // background. Passing true leaves the default look.
        if (!applyTheme) {
            messageText.setTextColor(mContext.getResources().getColor(R.color.skin_primary_text));
            setDialogBackground(false, R.drawable.skin_dialog_bg);
        }
    }
}
