/*
 * Handles the go action from SegueDialog: it dismisses that dialog, then opens the Segue main
 * fragment for the dialog's user with page_source set to 0.
 */
package com.zaltatro.android.app.dialog;

import android.os.Bundle;

import com.zaltatro.common.permission.Action;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

import java.util.List;

class SegueJoinAction implements Action {
    @Override
    public void onAction(Object sources) {
        // sources is cast to a raw List without any check; a null passes through, since
        // openSegueDetail never reads it.
        openSegueDetail((List) sources);
    }

    public void openSegueDetail(List<String> sources) {
        // The dialog is dismissed before the fragment starts.
        dialog.dismiss();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
            }
        });

        Bundle bundle = new Bundle();
        bundle.putLong(KtvIntent.KEY_USER_ID, dialog.userId);
        bundle.putInt("page_source", 0);
        FragmentStartHelper.startSegueMainFragment(dialog.activity, bundle);
    }

    final SegueDialog dialog;

    SegueJoinAction(SegueDialog dialog) {
        this.dialog = dialog;
    }
}
