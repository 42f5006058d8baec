/*
 * Click handler that reports the tap to DataCollector and then opens a SingerBillDialog over the
 * given bills from the fragment's activity. Picking a bill sends a logged-out user to the login
 * page. A logged-in user gets the artist Flutter route for that singer, with auto play off and
 * both the play bar and the tab bar shown.
 */
package com.zaltatro.android.app.remixflutter.view.player_fragment;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.remixflutter.view.dialog.SingerBillDialog;
import com.zaltatro.android.netmusic.bills.singer.entity.SingerBill;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;

import com.zaltatro.android.app.remixflutter.FlutterConstants.TabIdentifiers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RemixBigCoverPlayerPageFragment$22 implements View.OnClickListener {
    final RemixBigCoverPlayerPageFragment fragment;
    final List bills;

    RemixBigCoverPlayerPageFragment$22(RemixBigCoverPlayerPageFragment fragment, List list) {
        this.fragment = fragment;
        this.bills = list;
    }

    public void showSingerDialog(View view) {
        SingerBillDialog.OnBillSelectedListener listener = new SingerBillDialog.OnBillSelectedListener() {
            @Override
            public void onBillSelected(SingerBill bill) {
                // Login is checked when a bill is chosen, not when the dialog opens, so the list
                // can be browsed without logging in.
                if (!UserPrefs.isLoggedIn()) {
                    NavigationUtils.startLoginFragment(fragment.getContext(), "其他");
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                // The singer id is passed as a string, and the page source as the string "1".
                params.put("art_author_id", String.valueOf(bill.singerId));
                params.put("key_is_auto_play", false);
                params.put("art_page_source", "1");

                Bundle args = new Bundle();
                args.putBoolean(FlutterContainerFragment.showPlayBarKey, true);
                args.putBoolean(FlutterContainerFragment.showTabBarKey, true);
                NavigationUtils.startFlutterWithBundle(TabIdentifiers.ARTIST_ROUTE, params, 0, args);
            }
        };
        SingerBillDialog dialog = new SingerBillDialog(this.fragment.getActivity(), listener, this.bills);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Reporting failures are swallowed so the dialog still opens.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable th) {
        }
        showSingerDialog(v);
    }
}
