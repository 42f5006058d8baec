package com.zaltatro.android.app.additionalui.playingbar2.helper;

import android.view.View;

/**
 * The avatar of the playing bar on a tablet or a large layout: shown while the bar is visible
 * and the page under it is resumed and not suspended or stopped.
 */
public class DefaultAvatarController implements AvatarController {
    protected View rootView;
    protected View clickableLayout;
    protected boolean pageResumed = true;
    protected boolean pageSuspended;
    protected boolean pageStopped;
    protected boolean radioMode;
    protected boolean visible = true;
    protected boolean resumed = true;

    public DefaultAvatarController(View rootView, View clickableLayout) {
        this.rootView = rootView;
        this.clickableLayout = clickableLayout;
    }

    @Override
    public void onPageResume(boolean resume) {
        pageResumed = resume;
    }

    @Override
    public void onPageSuspend(boolean suspend) {
        pageSuspended = suspend;
    }

    @Override
    public void onPageStop(boolean stop) {
        pageStopped = stop;
    }

    @Override
    public void onRadioModeChanged(boolean radioMode) {
        this.radioMode = radioMode;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    @Override
    public boolean isDisplayed() {
        return rootView != null && visible && resumed && pageResumed && !pageSuspended && !pageStopped;
    }

    /** The bar goes: the views are let go. */
    public void releaseResources() {
        if (clickableLayout != null) {
            clickableLayout.setOnTouchListener(null);
        }
        clickableLayout = null;
        rootView = null;
    }
}
