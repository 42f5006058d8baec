package com.zaltatro.android.app.additionalui.playingbar2.helper;

/**
 * Decides whether the playing bar shows the singer's avatar behind it, from the state of the page
 * under the bar and of the bar itself.
 */
public interface AvatarController {

    void onPageResume(boolean resume);

    void onPageSuspend(boolean suspend);

    void onPageStop(boolean stop);

    void onRadioModeChanged(boolean radioMode);

    void onVisibilityChanged(boolean visible);

    void setResumed(boolean resumed);

    boolean isDisplayed();
}
