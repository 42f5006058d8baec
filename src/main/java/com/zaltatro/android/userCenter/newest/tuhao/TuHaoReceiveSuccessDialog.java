/*
 * Success form of the blue dialog shown after a claim: it shows the rank layout, overrides the
 * headline and button texts, and routes confirm to the callback's onDismiss and cancel to
 * onMemberClicked with order 1, closing itself either way.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;

public class TuHaoReceiveSuccessDialog extends TuHaoBlueDialog {

    @Override
    protected boolean shouldShowRank() {
        return true;
    }

    @Override
    protected void updateDiscipleText() {
        super.updateDiscipleText();
        // Set after super so these texts replace whatever the base method wrote.
        headlineText.setText("你已成功领取");
        claimButton.setText("查看我的专辑");
    }

    @Override
    public void bindData() {
        updateDiscipleText();
    }

    public TuHaoReceiveSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onDiscipleCountChanged(int disciples) {
        applyRankLayout(disciples);
        updateDiscipleText();
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        if (callback != null) {
            callback.onDismiss();
        }
        dismiss();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (callback != null) {
            callback.onMemberClicked(tuHaoInfo, 1);
        }
        dismiss();
    }
}
