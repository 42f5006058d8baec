package com.zaltatro.android.audiobook;

/**
 * A long-audio presenter that a view attaches to: it keeps the subscriptions it starts (see
 * BasePresenter) and ends them when its view detaches.
 */
public class RxPresenter extends BasePresenter {

    public void detachView() {
        unsubscribe();
    }
}
