package com.zaltatro.ktv.android.main.activity;

/** A tab page of the K-song main page (KtvXMainFragment): a tap on its tab again scrolls it back to its top. */
public interface KtvMainTabPage {

    void scrollToTop();
}
