package com.zaltatro.ktv.android.dynamic.delegate;

import android.app.Activity;

import com.zaltatro.ktv.android.dynamic.dialog.OpusCommentDialog;

/** The comment dialog's send listener: on the activity's main thread, the unit opens its comment input (PlayerFragmentOpenerTask). */
class PlayerFragmentOpener implements OpusCommentDialog.SendListener {
    final DynamicOpusActionUnit unit;
    final Activity activity;

    PlayerFragmentOpener(DynamicOpusActionUnit unit, Activity activity) {
        this.unit = unit;
        this.activity = activity;
    }

    @Override
    public void onSend() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new PlayerFragmentOpenerTask(this));
        }
    }
}
