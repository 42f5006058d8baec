package com.zaltatro.android.netmusic.bills.singer.main.navigation;

import android.os.Bundle;

import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * Opens a singer's page by the singer's id over the given page, as the discovery pages do.
 */
public final class SingerPageLauncher {
    private SingerPageLauncher() {
    }

    public static void openDiscoverySinger(AbsFrameworkFragment fragment, long singerId) {
        if (fragment == null || singerId <= 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putLong("singer_id", singerId);
        args.putInt("title_type_key", 2);
        args.putBoolean("flag_new_instance", true);
        fragment.startFragment(SingerDetailFragment.class, args);
    }
}
