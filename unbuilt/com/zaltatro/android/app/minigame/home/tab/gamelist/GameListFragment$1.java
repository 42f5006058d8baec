/*
 * Click handler for the count row that bindCountViews gives to kCoinHolder. Each tap first reports
 * kCoinEntryClick. It then stops with a toast when DisplayUtils.Q fails for the view's context, or
 * with a network error dialog when EnvManager reports offline. Otherwise a logged-in user goes
 * straight to fragment.startRecharge(), and anyone else is sent to login first.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist;

import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

class GameListFragment$1 implements View.OnClickListener {
    /**
     * The page whose startRecharge is called; set once by the constructor.
     */
    final GameListFragment fragment;

    GameListFragment$1(GameListFragment fragment) {
        this.fragment = fragment;
    }

    public void handleClick(View view) {
        // Reported before any check, so taps that are later blocked are counted too.
        StatisticsReporter.a(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.kCoinEntryClick));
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
        if (UserPrefs.hasValidUser()) {
            fragment.startRecharge();
            return;
        }
        // After login opens, a LoginCompleteEvent carries a runnable that checks hasValidUser
        // again, so recharge starts only if a user exists when it runs.
        NavigationUtils.startLoginFragment(view.getContext(), "其他");
        EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
            @Override
            public void run() {
                if (UserPrefs.hasValidUser()) {
                    fragment.startRecharge();
                }
            }
        }));
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from DataCollector is swallowed, so tracking can never stop handleClick
        // from running.
        try {
            DataCollector collector = DataCollector.a();
            collector.a(view);
        } catch (Throwable t) {
        }
        handleClick(view);
    }
}
