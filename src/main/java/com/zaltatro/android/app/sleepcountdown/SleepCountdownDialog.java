package com.zaltatro.android.app.sleepcountdown;

import android.content.Context;

import com.zaltatro.common.dialog8.BaseFragmentDialog;

/** Tells the user that the sleep countdown has ended and playback stopped. */
public class SleepCountdownDialog extends BaseFragmentDialog {

    public SleepCountdownDialog(Context context) {
        super(context);
    }

    /** Only the positive button, which closes the dialog. */
    public void setSingleButton() {
        setButtonMode(MODE_POSITIVE);
    }
}
