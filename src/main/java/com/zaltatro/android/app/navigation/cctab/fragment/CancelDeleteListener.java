/*
 * Reports a declined batch delete with the selected count when the confirmation dialog is
 * cancelled instead of answered with a button, matching the report the cancel button makes.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.content.DialogInterface;

import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;

class CancelDeleteListener implements DialogInterface.OnCancelListener {
    final ButtonClickListener listener;
    final int count;

    CancelDeleteListener(ButtonClickListener owner, int count) {
        this.listener = owner;
        this.count = count;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        CcTabStats.reportBatchDeleteClick(count, false);
    }
}
