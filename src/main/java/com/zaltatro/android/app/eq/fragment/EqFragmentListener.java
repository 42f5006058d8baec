package com.zaltatro.android.app.eq.fragment;

/**
 * Base of the presenters behind the sound-effect pages: each page contract adds the actions
 * that its view hands on.
 */
public interface EqFragmentListener {
}
