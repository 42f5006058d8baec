package com.zaltatro.android.netmusic.radio.runner.dialog;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * A message with a confirm and a cancel button. The listeners set for the buttons hear the click
 * after the dialog has closed; either may be null.
 */
public class ConfirmDialog extends MessageDialog {
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setButtonListeners(View.OnClickListener positive, View.OnClickListener negative) {
        this.positiveListener = positive;
        this.negativeListener = negative;
    }

    public void setOnButtonClickListeners(View.OnClickListener positive, View.OnClickListener negative) {
        setButtonListeners(positive, negative);
    }

    @Override
    protected void onPositiveBtnClick() {
        super.onPositiveBtnClick();
        if (positiveListener != null) {
            positiveListener.onClick(getPositiveButton());
        }
    }

    @Override
    protected void onNegativeBtnClick() {
        super.onNegativeBtnClick();
        if (negativeListener != null) {
            negativeListener.onClick(getNegativeButton());
        }
    }
}
