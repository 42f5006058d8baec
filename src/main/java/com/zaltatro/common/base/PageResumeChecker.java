package com.zaltatro.common.base;

/**
 * A bar of the main screen that follows the state of the page under it: resumed, suspended or
 * stopped, shown or hidden, and where it stands on the screen.
 */
public interface PageResumeChecker {

    boolean isPageResume();

    void onPageResume(boolean resume);

    void onPageSuspend(boolean suspend);

    void onPageStop(boolean stop);

    boolean isDisplayed();

    void onVisibilityChanged(boolean displayed);

    /** Draws the eye to the bar's queue button. */
    void animateQueue();

    /** The bar's left and top on the screen. */
    int[] getLocationOnScreen();
}
