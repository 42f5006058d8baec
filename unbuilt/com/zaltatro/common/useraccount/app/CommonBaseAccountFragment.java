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

    /**
     * The password as the secure keyboard types it: each character XORed with the page's key
     * (unchanged when the key is 0), so that a saved password put in the field reads as typed.
     */
    protected String encodePassword(String password, int key) {
        if (password == null || key <= 0) {
            return password;
        }
        StringBuilder sb = new StringBuilder(password.length());
        for (int i = 0; i < password.length(); i++) {
            sb.append((char) (password.charAt(i) ^ key));
        }
        return sb.toString();
    }

    @Override
    public void finish() {
        isFinished = true;
        super.finish();
    }
}
