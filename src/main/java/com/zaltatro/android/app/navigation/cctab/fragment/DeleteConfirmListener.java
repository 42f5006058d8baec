/*
 * Handles the batch-delete confirmation buttons: both report the click with the count captured
 * when the dialog opened, and confirm also hands the adapter's current selection to the presenter.
 */
package com.zaltatro.android.app.navigation.cctab.fragment;

import android.app.Dialog;

import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.fanxing.util.DialogUtils;

import java.util.Set;

class DeleteConfirmListener implements DialogUtils.DialogClickListener {
    final ButtonClickListener listener;
    final int count;

    DeleteConfirmListener(ButtonClickListener owner, int count) {
        this.listener = owner;
        this.count = count;
    }


    @Override
    public void onOKClick(Dialog d) {
        d.dismiss();
        CcTabStats.reportBatchDeleteClick(this.count, true);
        // The selection is read again at confirm time, and an empty set is not passed on.
        Set<String> selectedIds = listener.controller.adapter.getSelectedIds();
        if (selectedIds.size() > 0) {
            listener.controller.presenter.setSelectedIds(selectedIds);
        }
    }

    @Override
    public void onCancelClick(Dialog d) {
        CcTabStats.reportBatchDeleteClick(count, false);
        d.dismiss();
    }
}
