package com.zaltatro.android.app.msgchat;

import com.zaltatro.common.userinfo.cache.BlackListProtocol;

import rx.Observable;
import rx.Subscriber;

class ReportSubmitOnSubscribe implements Observable.OnSubscribe<BlackListProtocol.BlackListOpResult> {
    final ReportDetailActivity.ReportDetail2Fragment outer;

    ReportSubmitOnSubscribe(ReportDetailActivity.ReportDetail2Fragment outer) {
        this.outer = outer;
    }

    @Override
    public void call(Subscriber<? super BlackListProtocol.BlackListOpResult> subscriber) {
        // This runs on the io scheduler. reportItem and selectedItem must both be set, or it
        // throws. The selected detail reason goes as its text. The skinLayout checked state is sent as 1, unchecked as 0.
        BlackListProtocol.BlackListOpResult result = BlackListProtocol.updateBlackList(
                outer.guestUserId + "",
                outer.userFrom, 3, outer.reportItem.getId(), outer.selectedItem.getLabel(),
                outer.skinLayout.isChecked() ? 1 : 0);
        subscriber.onNext(result);
        subscriber.onCompleted();
    }
}
