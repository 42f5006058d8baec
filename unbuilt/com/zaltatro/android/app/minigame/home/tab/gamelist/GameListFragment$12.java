/*
 * Click handler for the count row bound to kDouHolder, which leads to the page opened by
 * MiniGameUtils.openKtvPropertyPage. Like the kCoinHolder row, it first needs DisplayUtils.Q to
 * pass and EnvManager to report online, and shows a toast or a network dialog otherwise. Unlike
 * that row, it sends no statistic. Both the direct path and the post-login runnable apply
 * interceptInTeenMode before opening the page, and the login path checks hasValidUser again.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist;

import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.utils.MiniGameUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

class GameListFragment$12 implements View.OnClickListener {
    /**
     * Supplies the context for the teen-mode checks and for opening the page.
     */
    final GameListFragment fragment;

    GameListFragment$12(GameListFragment fragment) {
        this.fragment = fragment;
    }

    public void handleClick(View view) {
        if (!DisplayUtils.Q(view.getContext())) {
            ToastUtils.b(view.getContext(), view.getContext().getResources().getString(R.string.c2a));
            return;
        }
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorDialog(view.getContext(), null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            return;
        }
        // A user who is not logged in goes through login first. The runnable that follows opens
        // the property page after the same teen-mode check as below.
        if (!UserPrefs.hasValidUser()) {
            NavigationUtils.startLoginFragment(view.getContext(), "其他");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.hasValidUser()
                            && !DisplayUtils.interceptInTeenMode(fragment.getContext(), "当前处于青少年模式，行为受限", null, true, false)) {
                        MiniGameUtils.openKtvPropertyPage(fragment.getContext());
                    }
                }
            }));
            return;
        }
        // The teen-mode check applies here when the user was already logged in at the time of the
        // tap.
        if (DisplayUtils.interceptInTeenMode(fragment.getContext(), "当前处于青少年模式，行为受限", null, true, false)) {
            return;
        }
        MiniGameUtils.openKtvPropertyPage(fragment.getContext());
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from DataCollector is ignored, so tracking never prevents handleClick from
        // running.
        try {
            DataCollector collector = DataCollector.a();
            collector.a(view);
        } catch (Throwable t) {
        }
        handleClick(view);
    }
}
