/*
 * Callbacks a recognizer uses to tell its view that recognition ended with no result, produced a
 * result, or lacked recording permission.
 */
package com.zaltatro.android.app.deskwidget.widget;

import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;

public interface RecognizeViewListener {

    public void onRecognizeHide();

    public void onRecognizeResult(boolean success, RecognizeResult result, long[] ids, String filePath, int noiseVolume,
                                  int time, double singBegin, String pagePath);


    public void onRecordPermissionDenied();
}
