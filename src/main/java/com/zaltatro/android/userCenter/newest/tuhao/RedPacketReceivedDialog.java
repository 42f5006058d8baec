/*
 * Orange dialog shown after a claim. It rewrites the headline and button text when data is bound
 * and when the disciple count changes. Confirm reports through onReceiveConfirmed and cancel
 * through onMemberClicked, and the rank is shown.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;

/**
 * 领取成功弹窗
 */
public class RedPacketReceivedDialog extends TuHaoOrangeDialog {

    public RedPacketReceivedDialog(Context context) {
        super(context);
    }

    @Override
    public void bindData() {
        updateDiscipleText();
    }

    @Override
    protected void onDiscipleCountChanged(int count) {
        // The rank layout is re-applied for the new count before the texts are rewritten.
        applyRankLayout(count);
        updateDiscipleText();
    }

    /** 设置领取成功的标题与按钮文字 */
    @Override
    protected void updateDiscipleText() {
        // The base text update runs first, so the fixed headline and button labels below replace
        // anything it set.
        super.updateDiscipleText();
        headlineText.setText("\u4f60\u5df2\u6210\u529f\u9886\u53d6");
        claimButton.setText("\u67e5\u770b\u6211\u7684\u4f1a\u5458");
    }

    @Override
    protected void onConfirm() {
        super.onConfirm();
        if (callback != null) {
            callback.onReceiveConfirmed();
        }
        dismiss();
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        if (callback != null) {
            callback.onMemberClicked(tuHaoInfo, 0);
        }
        dismiss();
    }

    @Override
    protected boolean shouldShowRank() {
        return true;
    }
}
