/*
 * Handles the report result on the main thread. It closes the progress dialog, then either shows a
 * failure toast or shows a confirmation toast and finishes the activity.
 */
package com.zaltatro.android.app.msgchat;

import com.zaltatro.common.userinfo.cache.BlackListProtocol;

import rx.functions.Action1;

class ReportResultCallback implements Action1<BlackListProtocol.BlackListOpResult> {
    final ReportDetailActivity.ReportDetail2Fragment outer;

    ReportResultCallback(ReportDetailActivity.ReportDetail2Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void call(BlackListProtocol.BlackListOpResult result) {
        outer.dismissProgressDialog();
        // Only status 1 counts as success; a null result or any other status keeps the page open.
        if (result == null || result.status != 1) {
            outer.showToast("举报失败");
        } else {
            outer.showToast("您好！已收到您的投诉，我们会尽快核实处理。");
            outer.getActivity().finish();
        }
    }
}
