package com.zaltatro.common.useraccount.app;

import android.app.Activity;

import com.zaltatro.common.useraccount.keyboard.KeyboardHelper;

/**
 * The base of the account pages (password, quick, short message and QR code login, registration,
 * binding): the login page frame of {@link RegBaseFragment}, with the activity that hosts the page,
 * whether the page has finished or left the foreground (a login in another app), and the secure
 * keyboard of the pages that take a password.
 */
public class CommonBaseAccountFragment extends RegBaseFragment {

    public Activity hostActivity;
    protected boolean isFinished;
    /** Set when the page leaves the foreground; the page clears it on resume unless a login is running. */
    protected boolean hijackBlocked;
    protected KeyboardHelper keyboardHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        hijackBlocked = true;
    }

    @Override
    public void finish() {
        isFinished = true;
        super.finish();
    }
}
