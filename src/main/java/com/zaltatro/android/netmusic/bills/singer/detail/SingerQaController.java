package com.zaltatro.android.netmusic.bills.singer.detail;

/**
 * The question part of a singer's header (SingerQaDelegate or SingerQaPresenter, as
 * SingerHeaderDelegate picks one): the page's calls of SingerDetailCallback, and the header's
 * lifecycle and display changes, which it hands on. Each of these does nothing unless the part
 * overrides it.
 */
public interface SingerQaController extends SingerDetailCallback {

    default void onResume() {
    }

    default void onPause() {
    }

    default void onFragmentResume() {
    }

    default void onFragmentPause() {
    }

    default void onDestroy() {
    }

    default void onSkinChanged() {
    }

    /** The header came into view (true) or left it. */
    default void onHeaderVisibleChanged(boolean visible) {
    }
}
