package com.zaltatro.android.app.fanxing.live.head;

/** The live tab's head for the user's live identity (fs) kept in the preferences. */
public class DefaultLiveHeadView implements LiveHeadView {

    private final String fs;

    public DefaultLiveHeadView(String fs) {
        this.fs = fs == null ? "" : fs;
    }

    @Override
    public String getFs() {
        return fs;
    }
}
