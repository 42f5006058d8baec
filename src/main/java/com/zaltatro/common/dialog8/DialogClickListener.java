package com.zaltatro.common.dialog8;

/** Hears a dialog's buttons and option rows. */
public interface DialogClickListener extends ActionSheetClickListener {

    void onPositiveClick();
}
