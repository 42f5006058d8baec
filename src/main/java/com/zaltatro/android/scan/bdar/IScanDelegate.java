package com.zaltatro.android.scan.bdar;

import android.content.Intent;

/**
 * One scanning mode of the scan page (QR codes, AR): shows its preview, runs its camera and follows
 * the page's lifecycle.
 */
public interface IScanDelegate {
    /** Whether the mode could be set up. */
    boolean isSucceed();

    void startView();

    void stopView();

    /** Starts the camera; the page calls it once the camera may be used. */
    void start();

    void stop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onFragmentPause();

    void onFragmentResume();

    void onFragmentResumeAfterPause();

    void onDestroy();
}
