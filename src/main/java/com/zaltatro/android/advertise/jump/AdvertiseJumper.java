package com.zaltatro.android.advertise.jump;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.android.app.flexowebview.KGImmersionWebFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;

/**
 * Follows a click on an ad of the music package page. An ad whose data is a web address opens it in
 * the app's web page; ads of ad networks (other data) are not followed, as ad services are not
 * rebuilt.
 */
public class AdvertiseJumper {

    /** Returns whether the ad was followed. */
    public static boolean jump(int adSource, String adData, AbsFrameworkFragment fragment, Activity activity) {
        if (adData == null || activity == null || activity.isFinishing()) {
            return false;
        }
        String url = adData.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        if (fragment != null && fragment.isAlive()) {
            fragment.startFragment(KGImmersionWebFragment.class, bundle);
        } else {
            FragmentLauncher.startFragment(KGImmersionWebFragment.class, bundle, true);
        }
        return true;
    }
}
