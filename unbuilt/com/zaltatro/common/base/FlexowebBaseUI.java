package com.zaltatro.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * What the web pages share: a launch that an ad's traffic link brings carries the page to show,
 * which opens in a web page on top of the main screen.
 */
public class FlexowebBaseUI {

    /** The launch intent's extra with the traffic link's page. */
    public static final String EXTRA_BOSS_TRAFFIC_URL = "boss_traffic_url";

    public static void handleBossTrafficDeeplink(Intent intent, ViewPagerFrameworkDelegate delegate) {
        if (intent == null || delegate == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_BOSS_TRAFFIC_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        intent.removeExtra(EXTRA_BOSS_TRAFFIC_URL);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        delegate.openFragment(null, KGFelxoWebFragment.class, bundle, true, false, false, false);
    }
}
