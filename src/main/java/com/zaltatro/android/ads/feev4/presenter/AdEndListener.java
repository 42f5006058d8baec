package com.zaltatro.android.ads.feev4.presenter;

/** Told when the user is done with the ad that played. */
public interface AdEndListener {
    void onAdEnd();
}
