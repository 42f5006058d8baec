package com.zaltatro.android.app.common.mvp;

/** The view side of a page's contract: it is handed the presenter that drives it. */
public interface BaseView<P> {

    void setPresenter(P presenter);

    /** Hands over a presenter given without its type (it must be the view's presenter type). */
    @SuppressWarnings("unchecked")
    default void bindPresenter(Object presenter) {
        setPresenter((P) presenter);
    }
}
