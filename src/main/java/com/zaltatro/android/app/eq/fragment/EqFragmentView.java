package com.zaltatro.android.app.eq.fragment;

/**
 * Base of the sound-effect page views; the page is given the presenter that drives it.
 */
public interface EqFragmentView<T> {
    void setPresenter(T presenter);
}
