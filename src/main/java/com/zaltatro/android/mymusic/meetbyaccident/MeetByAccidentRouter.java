package com.zaltatro.android.mymusic.meetbyaccident;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.useraccount.utils.WebViewLauncher;

/** Opens the pages that the meet-by-accident web page asks for: a link over the fragment's screen. */
public class MeetByAccidentRouter {

    private MeetByAccidentRouter() {
    }

    public static void openUrl(DelegateFragment fragment, String url) {
        if (fragment == null || fragment.getActivity() == null || TextUtils.isEmpty(url)) {
            return;
        }
        WebViewLauncher.open(fragment.getActivity(), null, url, false);
    }
}
