package com.zaltatro.android.netmusic.bills.controller;

/**
 * A part of a playlist page that follows the page's lifecycle: the page hands on its fragment's
 * and its host's resume and pause.
 */
public interface BillsPageController {
    void onFragmentResume();

    void onFragmentPause();

    void onResume();

    void onPause();
}
