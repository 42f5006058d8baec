package com.zaltatro.android.app.eq.fragment;

/**
 * Base of the presenters behind the sound-effect pages: each page contract adds the actions
 * that its view hands on. The page starts its presenter once it is shown and releases it when it
 * is destroyed.
 */
public interface EqFragmentListener {
    void start();

    void release();
}
