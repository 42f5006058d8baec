/*
 * Actions that the floating ball and main panel views send to their controller, plus a page-path
 * query.
 */
package com.zaltatro.android.app.deskwidget.floatball;

public interface FloatActionListener {
    void showMainView();

    void showBallIfIdle();

    void onBallClick();

    void onMainClose();

    void onCloseFloatBall();

    void onModeChange(int musicMode);

    void onDismiss();

    void reportRecognizeError();

    String getPagePath();
}
