// Stand-in for the partner sign-in SDKs that ThirdPartyLoginHelper starts; they are not part of this build, so a sign-in fails at once.
package com.zaltatro.common.useraccount.app.bind.login;

import android.content.Intent;

/** Signs in through a partner platform for the page of host; without the SDK every sign-in fails at once. */
public class ThirdPartyLoginHelper {
    private SecondVerifyHost host;
    private final String source;

    public ThirdPartyLoginHelper(SecondVerifyHost host, String source) {
        this.host = host;
        this.source = source;
    }

    /** Starts the sign-in on the platform; the host hears the failure (login type 2). */
    public void start(String platform) {
        SecondVerifyHost h = host;
        if (h != null) {
            h.notifyLoginResult(2, false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        host = null;
    }
}
