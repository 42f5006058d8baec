package com.zaltatro.android.app.dialog;

import android.content.Intent;

/**
 * The answer to the confirm dialog of a batch action, such as removing songs from a list: the
 * intent carries the dialog's extras (what is deleted, from where, whether local files go too).
 * A caller overrides what it needs; confirming also reaches onSuccess.
 */
public abstract class BatchDialog {

    /** The user confirmed the action. */
    public void onConfirm(Intent intent) {
        onSuccess(intent);
    }

    /** The user closed the dialog without confirming. */
    public void onCancel(Intent intent) {
    }

    public void onSuccess(Intent intent) {
    }

    /** The action was confirmed but could not be carried out. */
    public void onFailure(Intent intent) {
    }
}
