package com.zaltatro.common.useraccount.app.h5;

import android.content.Intent;

/** A sign-in that a web page starts: its ways in, and the page's results and end handed on to it. */
public abstract class LoginSessionHelper {

    /** Shows the ways to sign in. */
    public abstract void showLoginOptions();

    /** Signs in another way than the page's own. */
    public abstract void startOtherLogin();

    /** Signs in through a partner's account. */
    public abstract void startThirdPartyLogin();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
