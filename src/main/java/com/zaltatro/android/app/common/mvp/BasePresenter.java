package com.zaltatro.android.app.common.mvp;

/** The presenter side of a page's contract: it works for a view between attach and detach. */
public interface BasePresenter<V extends BaseView> {

    void attachView(V view);

    void detachView();

    /** Ends the presenter's work once its page is gone; by default it lets go of the view. */
    default void destroy() {
        detachView();
    }
}
