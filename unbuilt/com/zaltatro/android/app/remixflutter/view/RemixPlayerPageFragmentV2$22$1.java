/*
 * Handles an author picked in the singer dialog. A logged-out user is sent to the login page and
 * nothing else happens; otherwise the artist Flutter route opens for that author with auto-play
 * off.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.os.Bundle;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerBill;
import com.zaltatro.android.app.remixflutter.FlutterConstants.TabIdentifiers;
import com.zaltatro.common.environment.UserPrefs;

import java.util.HashMap;
import java.util.Map;

class RemixPlayerPageFragmentV2$22$1 implements SingerBillDialog.OnBillSelectedListener{
    /**
     * Enclosing click listener, used to reach the fragment for its context.
     */
    final  RemixPlayerPageFragmentV2$22 parent;

    RemixPlayerPageFragmentV2$22$1( RemixPlayerPageFragmentV2$22 outer ){
        parent = outer;
    }

    @Override
    public void onBillSelected(SingerBill author) {
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startLoginFragment(parent.fragment.getContext(), "其他");
            return;
        }
        Map<String, Object> args = new HashMap();
        // The singer id is passed as a string, and the page source is the fixed string "1".
        args.put("art_author_id", String.valueOf(author.singerId));
        args.put("key_is_auto_play", Boolean.valueOf(false));
        args.put("art_page_source", "1");
        Bundle bundle = new Bundle();
        // Full screen: neither the tab bar nor the player bar shows over the author page.
        bundle.putBoolean(FlutterContainerFragment.showTabBarKey, false);
        bundle.putBoolean(FlutterContainerFragment.showPlayBarKey, false);
        // The route, the argument map, 0 and the bundle carrying the bar-visibility flags all go
        // to NavigationUtils together.
        NavigationUtils.startFlutterWithBundle(TabIdentifiers.ARTIST_ROUTE, args, 0, bundle);
    }
}
