/*
 * Base for dialog steps of the fee flow: a subclass reports its check through handleCheck, which
 * routes logged-in users to the listener's showDialog and all others to updateFileInfo.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;

abstract class MvFeeCheckTask {
    Context context;
    MvFeeRequest request;
    private MvFeeDialogCallback listener;

    MvFeeCheckTask(Context context, MvFeeRequest request) {
        this.context = context;
        this.request = request;
    }

    public void setListener(MvFeeDialogCallback listener) {
        this.listener = listener;
    }

    abstract void prepare();

    abstract void execute();

    abstract boolean isReady();

    abstract void finish();

    private void notifySuccess() {
        if (this.listener != null) {
            this.listener.showDialog(this.context, this.request);
        }

    }

    void handleCheck(boolean result) {
        // Stored before routing, so a later requestPayment reports 4004 for a locked request.
        this.request.setQualityLocked(result);
        if (UserPrefs.hasValidUser()) {
            this.notifySuccess();
        } else {
            this.notifyFailure();
        }

    }

    private void notifyFailure() {
        if (this.listener != null) {
            this.listener.updateFileInfo(this.request);
        }

    }
}
