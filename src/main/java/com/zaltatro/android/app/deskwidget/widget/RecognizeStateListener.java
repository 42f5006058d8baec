package com.zaltatro.android.app.deskwidget.widget;

/** Hears from BackgroundRecognizer when a recognition run has stopped, whatever its outcome. */
public interface RecognizeStateListener {
    void onRecognizeStop();
}
