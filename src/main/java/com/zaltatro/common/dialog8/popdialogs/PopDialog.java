package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * The base of the pop-up dialogs: a dialog frame that remembers whether its positive button was
 * clicked, so that a dismiss listener can tell a confirm from a close.
 */
public class PopDialog extends BaseFragmentDialog {

    private boolean positiveClicked;

    public PopDialog(Context context) {
        super(context);
    }

    public PopDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setPositiveClicked(boolean clicked) {
        positiveClicked = clicked;
    }

    public boolean isPositiveClicked() {
        return positiveClicked;
    }
}
