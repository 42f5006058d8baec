package com.zaltatro.ktv.android.main.activity;

/**
 * A tab page of the K-song main page that follows where the main page was opened from: the main
 * page hands every live tab page the source type when it changes.
 */
public interface MainTabCallback {

    void setSourceType(int sourceType);
}
