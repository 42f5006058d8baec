package com.zaltatro.android.audiobook;

/** A tab page of a swiped-tab page, told which tab became the current one. */
public interface TabFragment {
    void onTabChanged(int position);
}
