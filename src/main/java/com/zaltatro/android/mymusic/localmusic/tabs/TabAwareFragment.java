package com.zaltatro.android.mymusic.localmusic.tabs;

/** A tab page of the local audio page that wants to know whether its tab is the one shown. */
public interface TabAwareFragment {
    void setTabFocused(boolean focused);
}
