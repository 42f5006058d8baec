/*
 * Usable-fee presenter for a local upgrade task that allows use only when a task was given and
 * that task reports itself usable.
 */
package com.zaltatro.framework.musicfees.ui.presenter.impl;

import com.zaltatro.framework.musicfees.LocalUpgradeFeeTask;

public class CouponUsablePresenter extends UsableFeePresenter {
    private LocalUpgradeFeeTask upgradeTask;

    public CouponUsablePresenter(LocalUpgradeFeeTask task) {
        super(task);
        upgradeTask = task;
    }

    @Override
    protected boolean canUse() {
        return upgradeTask != null && upgradeTask.isUsable();
    }
}
