package com.zaltatro.android.app.dialog.confirm;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/** A message box whose two buttons are shown or hidden one by one. */
public class TipDialog extends MessageDialog {

    public TipDialog(Context context) {
        super(context);
    }

    private boolean isShown(boolean positive) {
        int mode = getButtonMode();
        return mode == MODE_BOTH || mode == (positive ? MODE_POSITIVE : MODE_NEGATIVE);
    }

    private void showButtons(boolean positive, boolean negative) {
        setButtonMode(positive && negative ? MODE_BOTH
                : positive ? MODE_POSITIVE : negative ? MODE_NEGATIVE : MODE_NONE);
    }

    public void setNegativeVisibility(int visibility) {
        showButtons(isShown(true), visibility == View.VISIBLE);
    }

    public void setPositiveVisibility(int visibility) {
        showButtons(visibility == View.VISIBLE, isShown(false));
    }

    public void setPositiveText(CharSequence text) {
        setPositiveHint(text);
    }
}
