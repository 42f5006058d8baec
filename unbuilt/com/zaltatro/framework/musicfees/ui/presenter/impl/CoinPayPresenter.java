/*
 * Drives a VIP pay dialog for a batch fee task. registerEvents builds the dialog with the task's
 * message, onStart either shows it or, if it is already showing, handles the return from login,
 * and releaseEvents dismisses it. Confirming starts payment, while closing or dismissing the
 * dialog releases the events.
 */
package com.zaltatro.framework.musicfees.ui.presenter.impl;

import android.content.DialogInterface;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.framework.musicfees.BatchFeeTask;
import com.zaltatro.framework.musicfees.ui.FeesDialogInfo;
import com.zaltatro.framework.musicfees.ui.dialog.VipDialog;
import com.zaltatro.framework.musicfees.ui.dialog2.BaseFeePresenter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

public class CoinPayPresenter extends BaseFeePresenter {
    private BatchFeeTask batchFeeTask;

    public CoinPayPresenter(BatchFeeTask task) {
        super(task);
        batchFeeTask = task;
    }

    @Override
    public void registerEvents() {
        super.registerEvents();
        // onStart reads coinDialog, so this has to run first.
        coinDialog = new VipDialog(context);
        if (batchFeeTask != null) {
            coinDialog.setMessage(batchFeeTask.getMessage());
        }
    }

    @Override
    public void releaseEvents() {
        super.releaseEvents();

        if (coinDialog != null) {
            coinDialog.dismissDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (coinDialog != null && coinDialog.isShowing()) {
            // Acts only after a login started from this dialog (waitingForLogin) has produced a
            // valid user. A listen-book VIP just closes the dialog; otherwise the VIP page opens
            // with event kind 10007 carrying the dialog message. Either way the dialog is not
            // shown again.
            if (UserPrefs.hasValidUser() && waitingForLogin) {
                waitingForLogin = false;
                if (ListenBookVipUtils.isListenBookVip()) {
                    coinDialog.dismissDialog();
                } else {
                    VipJumpHelper.jump(new KpiEvent().setKind(10007).setValue(coinDialog.getMessage()));
                }
            }
            return;
        }

        coinDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseEvents();
            }
        });
        coinDialog.showDialog(new FeesDialogInfo() {
            @Override
            public void onConfirm() {
                startPay("付费");
            }

            @Override
            public void onClose() {
                releaseEvents();
            }
        });
    }
}
