package com.zaltatro.ktv.framework.common.sign;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;

/** Opens a web page of the K-song part in the app's web page. */
public final class WebPageLauncher {

    private static final String WEB_PAGE = "com.zaltatro.android.app.flexowebview.KGFelxoWebFragment";

    private WebPageLauncher() {
    }

    /** Opens the url with the page's arguments (web_url and the web page's flags). */
    public static void open(String url, Bundle args) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = args != null ? args : new Bundle();
        if (!bundle.containsKey("web_url")) {
            bundle.putString("web_url", url);
        }
        try {
            FragmentLauncher.startFragment(Class.forName(WEB_PAGE), bundle);
        } catch (ClassNotFoundException e) {
            DebugLog.printException(e);
        }
    }
}
