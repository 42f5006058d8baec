package com.zaltatro.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * What the web pages share: a launch that an ad's traffic link brings carries the page to show,
 * which opens in the web page (the frame opens it by its class name) on top of the main screen.
 */
public class FlexowebBaseUI {

    /** The launch intent's extra with the traffic link's page. */
    public static final String EXTRA_BOSS_TRAFFIC_URL = "boss_traffic_url";
    /** The app's web page, as the frame opens fragments named in an intent. */
    public static final String WEB_FRAGMENT = "com.zaltatro.android.app.flexowebview.KGFelxoWebFragment";

    public static void handleBossTrafficDeeplink(Intent intent, ViewPagerFrameworkDelegate delegate) {
        if (intent == null || delegate == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_BOSS_TRAFFIC_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.removeExtra(EXTRA_BOSS_TRAFFIC_URL);
        Bundle args = new Bundle();
        args.putString("web_url", url);
        Intent open = new Intent();
        open.putExtra("key_fragment_class_full_name", WEB_FRAGMENT);
        open.putExtra("key_fragment_args", args);
        delegate.openFragmentFromIntent(open);
    }
}
