/*
 * Observable source that asks the owning fragment's presenter to play the next track and then
 * completes without emitting. The call runs on the subscribing thread, which onViewClicked puts on
 * the io scheduler.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import rx.Observable;
import rx.Subscriber;

class MultiRoomOwnerFragment$5 implements Observable.OnSubscribe<Object> {
    final MultiRoomOwnerFragment this$0;

    MultiRoomOwnerFragment$5(MultiRoomOwnerFragment fragment) {
        this.this$0 = fragment;
    }

    @Override
    public void call(Subscriber<? super Object> subscriber) {
        this.this$0.presenter.playNext();
        subscriber.onCompleted();
    }
}
